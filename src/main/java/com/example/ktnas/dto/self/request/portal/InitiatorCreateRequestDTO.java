/*
 * Carries an initiator creation request: the name is required, the IQN is checked against a
 * pattern, and the OS type stays as text, validated against LunOsType and converted on read.
 */
package com.example.ktnas.dto.self.request.portal;

import com.example.ktnas.annotation.CustomEnum;
import com.example.ktnas.enums.LunOsType;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Pattern;

import lombok.Builder;
import lombok.Getter;

@Getter
public class InitiatorCreateRequestDTO {

    @NotEmpty(message = "initiator 이름은 필수입니다")
    private String initiatorName;

    /**
     * Expects "iqn.", a yyyy-mm style date, a colon-free domain, a colon, then a name without
     * commas, colons, whitespace or quotes, e.g. iqn.2001-04.com.example:disk1.
     */
    @Pattern(regexp = "iqn\\.(\\d{4}-\\d{2})\\.([^:]+)(:)([^,:\\s']+)", message = "iqn pattern이 맞지 않습니다")
    private String iqn;

    @CustomEnum(enumClass = LunOsType.class)
    private String lunOsType;

    public LunOsType getLunOsType() {
        // Uppercases first so lowercase input still resolves; a null value or a name outside the
        // enum makes this call throw.
        return LunOsType.valueOf(lunOsType.toUpperCase());
    }

    @Builder
    public InitiatorCreateRequestDTO(String initiatorName, String iqn, String lunOsType) {
        this.initiatorName = initiatorName;
        this.iqn = iqn;
        this.lunOsType = lunOsType;
    }

    protected InitiatorCreateRequestDTO() {
    }
}
