/*
 * Holds the id of an availability zone as a response value that callers build through the Lombok
 * builder.
 */
package com.example.ktnas.dto.self.response.availabilityzone.post;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@Builder
@ToString
public class AvailabilityZonePostResponseDTO {
    private String availabilityZoneId;

    /**
     * Package-private, so code outside this package creates instances only through the builder,
     * which passes its single field to this constructor.
     */
    AvailabilityZonePostResponseDTO(String availabilityZoneId) {
        this.availabilityZoneId = availabilityZoneId;
    }

}
