/*
 * Flat, builder-made copy of a VolumeServer entity's identifiers, NetApp UUID, IP space, broadcast
 * domain, port and backend host fields.
 */
package com.example.ktnas.dto.openstack.self;

import com.example.ktnas.domain.VolumeServer;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class VolumeServerDTO {
    String id;
    String volumeServerName;
    String netappVolumeServerUuid;
    String ipspaceName;
    String broadcastDomainName;
    String portName;
    String backendHostId;

    /**
     * Copies all seven fields directly from the entity's getters, so null fields stay null; a null
     * volumeServer throws NullPointerException on the first getter call.
     */
    public static VolumeServerDTO from(VolumeServer volumeServer) {
        return builder()
            .id(volumeServer.getId())
            .volumeServerName(volumeServer.getVolumeServerName())
            .netappVolumeServerUuid(volumeServer.getNetappVolumeServerUuid())
            .ipspaceName(volumeServer.getIpspaceName())
            .broadcastDomainName(volumeServer.getBroadcastDomainName())
            .portName(volumeServer.getPortName())
            .backendHostId(volumeServer.getBackendHostId())
            .build();
    }
}
