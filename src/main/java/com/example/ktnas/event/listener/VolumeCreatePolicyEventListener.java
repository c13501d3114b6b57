/*
 * Sets up QoS for every newly created volume, whatever its protocol. It creates a NetApp QoS
 * policy sized from the volume, reads back that policy's UUID, stores it on the volume and then
 * creates a workload bound to the same UUID. VolumeDeleteEventListener later passes the stored
 * UUID to the QoS policy delete.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.event.event.VolumeCreateEvent;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppQosPolicyService;
import com.example.ktnas.service.NetApp.NetAppWorkloadService;
import com.example.ktnas.service.VolumeService;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@AllArgsConstructor
public class VolumeCreatePolicyEventListener {
    private final VolumeService volumeService;
    private final BackendHostService backendHostService;
    private final NetAppQosPolicyService netAppQosPolicyService;
    private final NetAppWorkloadService netAppWorkloadService;

    /**
     * Uses a read-write transaction because the volume's QoS policy UUID is changed here.
     */
    @Order(ListenerOrder.VOLUME_POLICY_CREATE)
    @EventListener
    @Transactional
    public void onApplicationEvent(final VolumeCreateEvent event) {
        final VolumeCreateRequestDTO volumeCreateRequestDTO = (VolumeCreateRequestDTO) event.getSource();

        final String volumeId = volumeCreateRequestDTO.getVolumeId();
        final Volume volume = volumeService.findById(volumeId);
        setPolicy(volume);
    }

    private void setPolicy(final Volume volume) {
        final VolumeServer volumeServer = volume.getVolumeServer();
        final String backendHostId = volumeServer.getBackendHostId();
        final BackendHost backendHost = backendHostService.findById(backendHostId);

        // The create call returns nothing, so the UUID is looked up by volume afterwards. The
        // workload must be created after that lookup because it needs the UUID.
        netAppQosPolicyService.create(backendHost, volume.getVolumeSize(), volumeServer, volume);
        final String qosPolicyUuid = netAppQosPolicyService.getQosPolicyUuidByVolume(backendHost, volume);
        volume.setQosPolicyUuid(qosPolicyUuid);

        netAppWorkloadService.create(backendHost, volume, qosPolicyUuid);
    }
}
