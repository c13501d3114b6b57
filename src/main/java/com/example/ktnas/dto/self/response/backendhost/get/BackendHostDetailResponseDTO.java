/*
 * Builds a read view of one backend host from its domain entity through the static from factory,
 * copying names, addresses, account ids, passwords, disk type and timestamps. Both passwords are
 * carried in the object but left out of JSON and toString, and the timestamps go through custom
 * Jackson serializer and deserializer classes.
 */
package com.example.ktnas.dto.self.response.backendhost.get;

import com.example.ktnas.configuration.CustomLocalDateTimeDeserializer;
import com.example.ktnas.configuration.CustomLocalDateTimeSerializer;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.enums.NasDiskType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class BackendHostDetailResponseDTO {
    /**
     * Declared final, so Lombok generates no setter for it, and the id stays as the builder set
     * it.
     */
    private final String id;
    private String hostName;
    private String backendIp;
    private String cliAccountId;
    /**
     * Jackson ignores it in both directions and toString omits it, but the generated equals and
     * hashCode still compare it.
     */
    @JsonIgnore
    @ToString.Exclude
    private String cliPassword;
    private String apiAccountId;
    @JsonIgnore
    @ToString.Exclude
    private String apiPassword;
    private NasDiskType nasDiskType;
    private String availabilityZoneName;
    @JsonDeserialize(using = CustomLocalDateTimeDeserializer.class)
    @JsonSerialize(using = CustomLocalDateTimeSerializer.class)
    private LocalDateTime createTime;
    @JsonDeserialize(using = CustomLocalDateTimeDeserializer.class)
    @JsonSerialize(using = CustomLocalDateTimeSerializer.class)
    private LocalDateTime updateTime;

    /**
     * Reads the zone name through the entity's availability zone, so a host whose
     * getAvailabilityZone returns null makes this throw NullPointerException.
     */
    public static BackendHostDetailResponseDTO from(BackendHost backendHost) {
        return BackendHostDetailResponseDTO.builder()
                .id(backendHost.getId())
                .backendIp(backendHost.getBackendIp())
                .apiAccountId(backendHost.getApiAccountId())
                .apiPassword(backendHost.getApiPassword())
                .availabilityZoneName(backendHost.getAvailabilityZone().getAvailabilityZoneName())
                .hostName(backendHost.getHostName())
                .cliAccountId(backendHost.getCliAccountId())
                .cliPassword(backendHost.getCliPassword())
                .nasDiskType(backendHost.getNasDiskType())
                .createTime(backendHost.getCreateTime())
                .updateTime(backendHost.getUpdateTime())
                .build();
    }

}
