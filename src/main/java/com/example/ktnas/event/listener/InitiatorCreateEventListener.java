/*
 * Registers an initiator's IQN on a vserver's NetApp igroup when an InitiatorCreateEvent arrives.
 * It loads the initiator, the volume server and that server's backend host from their
 * repositories. It then passes the vserver name, the share network's Neutron id, the LUN OS type
 * and the IQN to the igroup service. Any missing record raises CustomBadRequestException before
 * NetApp is called.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Initiator;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.event.event.InitiatorCreateEvent;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.repository.BackendHostRepository;
import com.example.ktnas.repository.InitiatorRepository;
import com.example.ktnas.repository.VolumeServerRepository;
import com.example.ktnas.service.NetApp.NetAppIgroupService;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class InitiatorCreateEventListener {

    private final InitiatorRepository initiatorRepository;
    private final VolumeServerRepository volumeServerRepository;
    private final BackendHostRepository backendHostRepository;

    private final NetAppIgroupService netAppIgroupService;

    @EventListener
    public void onApplicationEvent(InitiatorCreateEvent event) {

        createInitiator(event.getVolumeServerId(), event.getInitiatorId());
    }

    private void createInitiator(String volumeServerId, String initiatorId) {

        // The initiator is loaded first, so a bad initiator id fails before the vserver lookup.
        Initiator initiator = initiatorRepository.findById(initiatorId)
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message("등록할 initiator를 찾을수 없습니다").build());

        VolumeServer volumeServer = volumeServerRepository.findById(volumeServerId)
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message("initiator를 등록할 vserver를 찾을수 없습니다").build());

        // The backend host id comes from the volume server, so the server must be found before
        // this lookup.
        BackendHost backendHost = backendHostRepository.findById(volumeServer.getBackendHostId())
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message("vserver와 매핑된 backendhost가 존재하지 않습니다").build());

        ShareNetwork shareNetwork = volumeServer.getShareNetwork();

        // The OS type is passed along with the Neutron id, so the igroup service can tell the
        // Linux and Windows groups of one network apart.
        netAppIgroupService.addInitiator(backendHost,
                volumeServer.getVolumeServerName(),
                shareNetwork.getNeutronNetworkId(),
                initiator.getLunOsType(),
                initiator.getIqn());
    }
}
