/*
 * Builds a flat detail view of a Volume for responses: the static from method reads the entity's
 * getters and passes them through the Lombok builder, replacing the linked volume server with its
 * id. The two timestamp fields go through custom Jackson serializer and deserializer classes when
 * converted to and from JSON.
 */
package com.example.ktnas.dto.self.response.volume.get;

import com.example.ktnas.configuration.CustomLocalDateTimeDeserializer;
import com.example.ktnas.configuration.CustomLocalDateTimeSerializer;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeSnapshot;
import com.example.ktnas.enums.NasDiskType;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.enums.VolumeStatus;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.Builder;
import lombok.Data;

import org.springframework.util.ObjectUtils;

@Data
@Builder
public class VolumeDetailDTO {
    private String id;
    private String userVolumeName; //프로비저닝 시 유저가 사용하는 볼륨네임
    private String netappVolumeName; //프로비저닝 시 넷앱이 사용하는 볼륨네임
    private String qosPolicyUuid;
    @Enumerated(EnumType.STRING)
    private NasProtocolType nasProtocolType;
    /**
     * volumeSize is a primitive int, so an unset value reads as 0 rather than null.
     */
    private int volumeSize; //볼륨의 사이즈
    @Enumerated(EnumType.STRING)
    private VolumeStatus volumeStatus;
    private String aggregate;
    private String node;
    private String netappVolumeUuid;
    private String lunId;
    private String igroupId;
    private String mountPath;
    @Enumerated(EnumType.STRING)
    private NasDiskType diskType;

    /**
     * from never sets size, available or used, so they stay null until a setter fills them.
     */
    private String size;
    private String available;
    private String used;
    @JsonDeserialize(using = CustomLocalDateTimeDeserializer.class)
    @JsonSerialize(using = CustomLocalDateTimeSerializer.class)
    private LocalDateTime createTime;
    @JsonDeserialize(using = CustomLocalDateTimeDeserializer.class)
    @JsonSerialize(using = CustomLocalDateTimeSerializer.class)
    private LocalDateTime updateTime;

    private String volumeServerId;
    private List<VolumeSnapshot> volumeSnapshotList;

    /**
     * Every field is copied straight across except volumeServerId, and volume must be non-null
     * because its getters are called directly.
     */
    public static VolumeDetailDTO from(Volume volume) {
        // ObjectUtils.isEmpty is true for a null volume server, so the second getVolumeServer call
        // runs only when a server is linked.
        return VolumeDetailDTO.builder()
                .id(volume.getId())
                .userVolumeName(volume.getUserVolumeName())
                .netappVolumeName(volume.getNetappVolumeName())
                .qosPolicyUuid(volume.getQosPolicyUuid())
                .nasProtocolType(volume.getNasProtocolType())
                .volumeSize(volume.getVolumeSize())
                .volumeStatus(volume.getVolumeStatus())
                .aggregate(volume.getAggregate())
                .node(volume.getNode())
                .netappVolumeUuid(volume.getNetappVolumeUuid())
                .lunId(volume.getLunId())
                .igroupId(volume.getIgroupId())
                .mountPath(volume.getMountPath())
                .diskType(volume.getDiskType())
                .createTime(volume.getCreateTime())
                .updateTime(volume.getUpdateTime())
                .volumeServerId(ObjectUtils.isEmpty(volume.getVolumeServer()) ?
                        "-1" : volume.getVolumeServer().getId()) //볼륨과 볼륨서버간의 커플링이 안되어 있는 경우 DTO에서 -1 처리
                .volumeSnapshotList(volume.getVolumeSnapshotList())
                .build();
    }
}
