/*
 * Creates the LIFs a new volume server needs for the requested protocol family, using the backend
 * host's node list. iSCSI requests and file-protocol requests are tracked as separate LIF sets.
 * Creation is skipped when the matching set already holds two entries.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.event.event.VserverCreateEvent;
import com.example.ktnas.repository.NasLifRepository;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppBackendHostService;
import com.example.ktnas.service.NetApp.NetAppLifService;
import com.example.ktnas.service.VolumeServerService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
public class VserverCreateLifEventListener {
    private final NasLifRepository nasLifRepository;
    private final BackendHostService backendHostService;
    private final VolumeServerService volumeServerService;
    private final NetAppLifService netAppLifService;
    private final NetAppBackendHostService netAppBackendHostService;

    @Order(ListenerOrder.VSERVER_LIF_CREATE)
    @EventListener
    @Transactional(noRollbackFor = RuntimeException.class)
    public void onApplicationEvent(VserverCreateEvent event) {
        createLif(event);
    }

    private void createLif(VserverCreateEvent event) {
        VolumeServer volumeServer = volumeServerService.findById(event.getVolumeServerId());
        VolumeCreateRequestDTO requestDTO = (VolumeCreateRequestDTO) event.getSource();
        BackendHost backendHost = backendHostService.findById(volumeServer.getBackendHostId());
        ShareNetwork shareNetwork = volumeServer.getShareNetwork();
        // The node list is fetched from the backend before the existing-LIF check, so this call
        // runs even when creation is then skipped.
        List<String> nodes = netAppBackendHostService.getNodeInfo(backendHost);

        // The boolean picks the set: true for an iSCSI request, false for NFS or CIFS. For
        // example, an NFS request on a server that already has two non-iSCSI LIF rows returns here
        // without creating more.
        if (nasLifRepository.findAllByIscsiLifAndVolumeServer(
                requestDTO.getProtocol() == NasProtocolType.iSCSI, volumeServer).size() == 2) return;

        netAppLifService.create(shareNetwork, backendHost, nodes, requestDTO);
    }
}
