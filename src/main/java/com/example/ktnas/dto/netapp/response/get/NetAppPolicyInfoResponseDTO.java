/*
 * Maps a policy record to its uuid only; other fields are ignored.
 */
package com.example.ktnas.dto.netapp.response.get;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetAppPolicyInfoResponseDTO {
    private String uuid;
}
