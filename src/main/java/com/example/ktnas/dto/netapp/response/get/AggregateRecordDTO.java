package com.example.ktnas.dto.netapp.response.get;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A record of a collection response reduced to its name and uuid.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AggregateRecordDTO {
    private String name;
    private String uuid;
}
