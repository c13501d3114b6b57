package com.example.ktnas.dto.self.request.volume.post;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.PositiveOrZero;

import lombok.Data;

/**
 * The snapshot a new volume is cloned from, and the GiB added to the base volume's size.
 */
@Data
public class VolumeParameterSnapshotDTO {
    @NotEmpty
    private String snapshotId;
    @NotEmpty
    private String volumeId;
    @PositiveOrZero
    private int extraSize;
}
