/*
 * Maps the name and the available bytes of one aggregate, and drops every other field.
 */
package com.example.ktnas.dto.netapp.response.get;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One aggregate; space.block_storage.available is in bytes.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AggregateUuidDTO {
    private String name;
    private Space space;

    @Getter
    @Setter
    @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Space {
        /**
         * The field uses the JSON's snake_case name, so Jackson binds it without any naming
         * strategy.
         */
        private BlockStorage block_storage;
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BlockStorage {
        /**
         * A primitive, so a missing value reads as 0.
         */
        private long available;
    }
}
