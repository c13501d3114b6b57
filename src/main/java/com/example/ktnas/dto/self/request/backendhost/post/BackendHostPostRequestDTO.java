/*
 * Request body that describes one backend host: its host name, backend IP, separate CLI and API
 * credentials, port name, disk type and availability zone. When the body is validated, each string
 * field must be non-null and non-empty, though a string of only whitespace still passes.
 */
package com.example.ktnas.dto.self.request.backendhost.post;

import com.example.ktnas.enums.NasDiskType;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class BackendHostPostRequestDTO {
    @NotEmpty
    @Schema(description = "host name")
    private String hostName;
    @NotEmpty
    @Schema(description = "Netapp Controller backend ip")
    private String backendIp;
    @NotEmpty
    @Schema(description = "CLI 계정 아이디")
    private String cliAccountId;
    @NotEmpty
    @Schema(description = "CLI 계정 패스워드")
    private String cliPassword;
    @NotEmpty
    @Schema(description = "API 계정 아아디")
    private String apiAccountId;
    @NotEmpty
    @Schema(description = "API 계정 패스워드")
    private String apiPassword;
    @NotEmpty
    @Schema(description = "port 이름")
    private String portName;
    /**
     * This field has no constraint, unlike the others, so a request may omit the disk type and
     * leave it null.
     */
    @Enumerated(EnumType.STRING)
    @Schema(description = "디스크 타입 ex. HDD, SSD")
    private NasDiskType nasDiskType;
    @NotEmpty
    @Schema(description = "가용존(엣지)")
    private String availabilityZone;

}
