/*
 * Response body for a snapshot POST, carrying only the snapshot id.
 */
package com.example.ktnas.dto.self.response.snapshot.post;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class SnapshotPostResponseDTO {

    private String snapshotId;

}
