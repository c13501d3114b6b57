/*
 * Sets up iSCSI igroups for a newly created volume server. It first confirms that the request is
 * iSCSI and that the vserver has no igroups yet. It then creates one igroup for each LUN OS type.
 * Finally it registers every initiator owned by the share network's NAS user into the igroup that
 * matches that initiator's OS type.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Initiator;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.enums.LunOsType;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.event.event.VserverCreateEvent;
import com.example.ktnas.repository.InitiatorRepository;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppIgroupService;
import com.example.ktnas.service.VolumeServerService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
public class VserverCreateIgroupEventListener {
    private final VolumeServerService volumeServerService;
    private final BackendHostService backendHostService;
    private final InitiatorRepository initiatorRepository;
    private final NetAppIgroupService netAppIgroupService;

    @Order(ListenerOrder.VSERVER_ISCSI_IGROUP_CREATE)
    @EventListener
    @Transactional(noRollbackFor = RuntimeException.class)
    public void onApplicationEvent(VserverCreateEvent event) {
        createIgroup(event);
    }

    private void createIgroup(VserverCreateEvent event) {
        // These lookups run before the protocol check, so they happen even for non-iSCSI requests.
        VolumeServer volumeServer = volumeServerService.findById(event.getVolumeServerId());
        BackendHost backendHost = backendHostService.findById(volumeServer.getBackendHostId());
        ShareNetwork shareNetwork = volumeServer.getShareNetwork();
        VolumeCreateRequestDTO volumeCreateRequestDTO = (VolumeCreateRequestDTO) event.getSource();

        if (volumeCreateRequestDTO.getProtocol() != NasProtocolType.iSCSI) return;
        // Any existing igroup for this vserver name means setup has already happened, so nothing
        // is created or added again.
        if (netAppIgroupService.countByVserver(backendHost, volumeServer.getVolumeServerName()) != 0) return;

        // Every igroup must exist before initiators are added below, because each initiator goes
        // into the igroup for its own OS type. For example, two OS types and three initiators give
        // two create calls and three add calls.
        for (LunOsType lunOsType : LunOsType.values()) {
            netAppIgroupService.create(backendHost, volumeServer.getVolumeServerName(),
                    shareNetwork.getNeutronNetworkId(), lunOsType);
        }

        List<Initiator> initiators = initiatorRepository.findAllByNasUserId(shareNetwork.getNasUser().getId());
        for (Initiator initiator : initiators) {
            netAppIgroupService.addInitiator(backendHost, volumeServer.getVolumeServerName(),
                    shareNetwork.getNeutronNetworkId(), initiator.getLunOsType(),
                    initiator.getIqn());
        }
    }
}
