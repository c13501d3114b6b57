/*
 * Turns a StorageMachineInfo domain object into a single-machine response with the same five
 * fields as the list DTO.
 */
package com.example.ktnas.dto.self.response.storage.post;

import com.example.ktnas.domain.StorageMachineInfo;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class StorageMachineInfoResponseDTO {

    private String id;
    private String storageName;
    private String storageVersion;
    private String innerProcessVersion;
    private String memo;

    /**
     * Copies each getter value into the matching builder field unchanged; a null argument throws
     * NullPointerException at the first getter call.
     */
    public static StorageMachineInfoResponseDTO from(StorageMachineInfo storageMachineInfo) {
        return StorageMachineInfoResponseDTO.builder()
                .id(storageMachineInfo.getId())
                .storageName(storageMachineInfo.getStorageName())
                .storageVersion(storageMachineInfo.getStorageVersion())
                .innerProcessVersion(storageMachineInfo.getInnerProcessVersion())
                .memo(storageMachineInfo.getMemo())
                .build();
    }
}
