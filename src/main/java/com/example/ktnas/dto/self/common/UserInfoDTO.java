/*
 * Bundles a user ID, a project ID and a NasUser into one value that is made through its Lombok
 * builder.
 */
package com.example.ktnas.dto.self.common;

import com.example.ktnas.domain.NasUser;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UserInfoDTO {
    private String userId;
    private String projectId;
    NasUser nasUser;

    /**
     * Lombok's builder calls this hand-written constructor, so its parameters must stay in field
     * order.
     */
    UserInfoDTO(String userId, String projectId, NasUser nasUser) {
        this.userId    =  userId;
        this.projectId = projectId;
        this.nasUser   =  nasUser  ;

    }
}
