/*
 * Carries one storage machine's id, name, two version strings and memo, with Lombok-generated
 * getters and setters.
 */
package com.example.ktnas.dto.self.response.storage.get;

import lombok.Data;

@Data
public class StorageMachineListResponseDTO {
    private String id;
    private String storageName;
    private String storageVersion;
    private String innerProcessVersion;
    private String memo;
}
