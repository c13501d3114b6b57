/*
 * Builds the detail view of an availability zone from its entity. Each share network is replaced
 * by its id, and both times use the yyyy-MM-dd HH:mm:ss serializer pair.
 */
package com.example.ktnas.dto.self.response.availabilityzone.get;

import com.example.ktnas.configuration.CustomLocalDateTimeDeserializer;
import com.example.ktnas.configuration.CustomLocalDateTimeSerializer;
import com.example.ktnas.domain.AvailabilityZone;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class AvailabilityZoneDetailResponseDTO {
    private final String id;
    private String availabilityZoneName;
    private List<String> shareNetworkList;
    /**
     * These annotations fix this field's JSON format in both directions, whatever the global
     * Jackson date settings are.
     */
    @JsonDeserialize(using = CustomLocalDateTimeDeserializer.class)
    @JsonSerialize(using = CustomLocalDateTimeSerializer.class)
    private LocalDateTime createTime;
    @JsonDeserialize(using = CustomLocalDateTimeDeserializer.class)
    @JsonSerialize(using = CustomLocalDateTimeSerializer.class)
    private LocalDateTime updateTime;

    /**
     * The entity's share network list must not be null; an empty list gives an empty id list. Ids
     * keep the list's order.
     */
    public static AvailabilityZoneDetailResponseDTO from(AvailabilityZone availabilityZone) {
        return AvailabilityZoneDetailResponseDTO.builder()
                .id(availabilityZone.getId())
                .availabilityZoneName(availabilityZone.getAvailabilityZoneName())
                .shareNetworkList(availabilityZone.getShareNetworkList().stream().map((s) -> s.getId())
                        .collect(Collectors.toList()))
                .createTime(availabilityZone.getCreateTime())
                .updateTime(availabilityZone.getUpdateTime())
                .build();
    }
}
