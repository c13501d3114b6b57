/*
 * Request body for a snapshot; both fields must be non-empty when validated.
 */
package com.example.ktnas.dto.self.request.snapshot.post;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class SnapshotPostRequestDTO {
    @NotEmpty
    private String volumeId;
    @NotEmpty
    private String snapshotName;
}
