package com.example.ktnas.dto.self.request.storage.post;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * Same fields as StorageMachineListResponseDTO, without the id; the memo is optional.
 */
@Data
public class StorageMachineInfoDTO {
    @NotEmpty(message = "storageName is required")
    private String storageName;
    @NotEmpty(message = "storageVersion is required")
    private String storageVersion;
    @NotEmpty(message = "innerProcessVersion is required")
    private String innerProcessVersion;
    private String memo;
}
