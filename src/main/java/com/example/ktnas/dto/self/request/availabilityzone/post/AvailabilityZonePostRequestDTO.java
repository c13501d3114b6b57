/*
 * Request body holding one availability zone name, which validation rejects when null or empty.
 */
package com.example.ktnas.dto.self.request.availabilityzone.post;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class AvailabilityZonePostRequestDTO {
    @NotEmpty
    private String availabilityZoneName;
}
