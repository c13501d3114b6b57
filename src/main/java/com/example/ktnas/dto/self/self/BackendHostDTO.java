/*
 * Copies a BackendHost's address, host name, and CLI and API account credentials into a flat value
 * built with the builder. The static from method does the mapping, moving each source field into a
 * shorter-named DTO field.
 */
package com.example.ktnas.dto.self.self;

import com.example.ktnas.domain.BackendHost;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class BackendHostDTO {
    private String ip;
    private String hostName;
    private String cliId;
    private String cliPw;
    private String apiId;
    private String apiPw;

    /**
     * Calls each getter on the given host once; a null argument throws NullPointerException before
     * any builder step.
     */
    public static BackendHostDTO from(BackendHost backendHost) {
        return BackendHostDTO.builder()
                .apiPw(backendHost.getApiPassword())
                .ip(backendHost.getBackendIp())
                .apiId(backendHost.getApiAccountId())
                .cliPw(backendHost.getCliPassword())
                .cliId(backendHost.getCliAccountId())
                .hostName(backendHost.getHostName())
                .build();
    }

}
