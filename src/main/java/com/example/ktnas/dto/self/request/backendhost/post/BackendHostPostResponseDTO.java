/*
 * Carries one backend host ID as a response value, built through its Lombok builder.
 */
package com.example.ktnas.dto.self.request.backendhost.post;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class BackendHostPostResponseDTO {
    private String backendHostId;
    /**
     * The builder uses this constructor, so it must keep taking the single field.
     */
    BackendHostPostResponseDTO(String backendHostId){
        this.backendHostId = backendHostId;
    }
}
