/*
 * Response body describing one volume snapshot, built from a VolumeSnapshot entity through the
 * static factory; Lombok supplies accessors, equals and the builder, and both timestamps pass
 * through the custom Jackson converters.
 */
package com.example.ktnas.dto.self.response.snapshot.get;

import com.example.ktnas.configuration.CustomLocalDateTimeDeserializer;
import com.example.ktnas.configuration.CustomLocalDateTimeSerializer;
import com.example.ktnas.domain.VolumeSnapshot;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;
import org.springframework.util.ObjectUtils;

@Builder
@Data
public class SnapshotDetailDTO {

    private String id;
    private String userSnapshotName;
    private String snapshotNetappName;
    private String volumeId;
    /**
     * Both timestamp fields use the custom serializer and deserializer instead of Jackson's
     * default LocalDateTime handling.
     */
    @JsonDeserialize(using = CustomLocalDateTimeDeserializer.class)
    @JsonSerialize(using = CustomLocalDateTimeSerializer.class)
    private LocalDateTime createTime;
    @JsonDeserialize(using = CustomLocalDateTimeDeserializer.class)
    @JsonSerialize(using = CustomLocalDateTimeSerializer.class)
    private LocalDateTime updateTime;

    /**
     * Maps fields one to one; the volume is checked with ObjectUtils.isEmpty, which is true for
     * null, so a snapshot with no volume yields volumeId "-1" instead of a NullPointerException
     * from getId.
     */
    public static SnapshotDetailDTO from(VolumeSnapshot volumeSnapshot) {
        return SnapshotDetailDTO.builder()
                .id(volumeSnapshot.getId())
                .userSnapshotName(volumeSnapshot.getUserSnapshotName())
                .snapshotNetappName(volumeSnapshot.getSnapshotNetappName())
                // "-1" marks a snapshot without a volume
                .volumeId(ObjectUtils.isEmpty(volumeSnapshot.getVolume()) ? "-1" : volumeSnapshot.getVolume().getId())
                .createTime(volumeSnapshot.getCreateTime())
                .updateTime(volumeSnapshot.getUpdateTime())
                .build();
    }


}
