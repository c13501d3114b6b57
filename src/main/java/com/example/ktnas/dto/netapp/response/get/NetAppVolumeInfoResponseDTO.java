/*
 * Maps a volume's uuid, its guarantee object as a raw map and its space figures.
 */
package com.example.ktnas.dto.netapp.response.get;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A volume record; the space values are byte counts kept as text.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetAppVolumeInfoResponseDTO {
    private String uuid;
    private Map<String, Object> guarantee;
    private Space space;

    @Getter
    @Setter
    @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Space {
        /**
         * Kept as Strings, so callers must parse them before doing arithmetic.
         */
        private String size;
        private String available;
        private String used;
    }
}
