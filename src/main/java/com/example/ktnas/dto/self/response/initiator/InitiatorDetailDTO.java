/*
 * Flattens an Initiator into a response with its id, IQN, alias and OS-type name, built either
 * through from() or through the builder or public constructor.
 */
package com.example.ktnas.dto.self.response.initiator;

import com.example.ktnas.domain.Initiator;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class InitiatorDetailDTO {
    private String id;
    private String iqnName;
    private String alias;
    private String lunOsType;

    /**
     * Calls name() on the OS type, so the enum constant's name becomes the string, and a null OS
     * type throws NullPointerException.
     */
    public static InitiatorDetailDTO from(Initiator initiator) {
        return InitiatorDetailDTO.builder()
            .id(initiator.getId())
            .iqnName(initiator.getIqn())
            .alias(initiator.getIqnAlias())
            .lunOsType(initiator.getLunOsType().name())
            .build();
    }

    protected InitiatorDetailDTO() {
    }

    public InitiatorDetailDTO(String id, String iqnName, String alias, String lunOsType) {
        this.id = id;
        this.iqnName = iqnName;
        this.alias = alias;
        this.lunOsType = lunOsType;
    }
}
