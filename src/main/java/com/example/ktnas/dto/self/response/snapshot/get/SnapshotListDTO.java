/*
 * Flat snapshot summary for list responses, holding identifiers and the volume id only.
 */
package com.example.ktnas.dto.self.response.snapshot.get;

import lombok.Data;

@Data
public class SnapshotListDTO {

    private String id;
    private String userSnapshotName;
    private String snapshotNetappName;
    private String volumeId;

}
