package com.example.ktnas.dto.netapp.request;

import java.util.HashMap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * PATCH body of a volume: {"guarantee": {"type": ...}}.
 */
@Getter
@Setter
@NoArgsConstructor
public class NetAppSetVolumeSpaceGuaranteeDTO {
    private HashMap<String, String> guarantee;
}
