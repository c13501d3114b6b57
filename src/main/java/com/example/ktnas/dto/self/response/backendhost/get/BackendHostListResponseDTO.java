/*
 * Holds one backend host's id, name, IP address, CLI and API accounts, disk type and zone name as
 * a mutable bean filled through setters after the no-argument constructor.
 */
package com.example.ktnas.dto.self.response.backendhost.get;

import com.example.ktnas.enums.NasDiskType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class BackendHostListResponseDTO {
    private String id;
    private String hostName;
    private String backendIp;
    private String cliAccountId;
    @JsonIgnore
    @ToString.Exclude
    private String cliPassword;
    private String apiAccountId;
    /**
     * Hidden from JSON and toString in the same way as the CLI password.
     */
    @JsonIgnore
    @ToString.Exclude
    private String apiPassword;
    @Enumerated(EnumType.STRING)
    private NasDiskType nasDiskType;
    
    private String availabilityZoneName;
   

}
