/*
 * Holds one availability zone's id, name and list of share network strings as a mutable value with
 * Lombok accessors, equality and an all-field constructor.
 */
package com.example.ktnas.dto.self.response.availabilityzone.get;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@ToString
public class AvailabilityZoneListResponseDTO {
    private String id;
    private String availabilityZoneName;
    private List<String> shareNetworkList;
}
