package com.example.ktnas.dto.netapp.response.get;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Collection response of the NetApp REST API: {"records": [...], "num_records": n}.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetAppRecordsMapper<T> {
    private List<T> records;
    private int num_records;
}
