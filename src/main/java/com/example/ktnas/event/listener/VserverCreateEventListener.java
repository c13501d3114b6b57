/*
 * Builds the NetApp side of a volume server for a volume-create request when that server has no
 * vserver attached yet. It gathers the share network, the backend host and the node list into one
 * NetAppResourceInfoSelfDTO, which every creation step reads. It then creates the IPspace, VLAN,
 * broadcast domain, port, SVM, NFS, CIFS and iSCSI servers and the policy rules, in that order. If
 * a step reports a duplicate component, it waits for the vserver to appear in storage instead. On
 * each exit from the creation steps, the id of the stored volume server for this share network and
 * backend host is written back to the event.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.dto.self.self.NetAppResourceInfoSelfDTO;
import com.example.ktnas.event.event.VserverCreateEvent;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.exception.NetAppDuplicateComponentCreateException;
import com.example.ktnas.service.AvailabilityZoneService;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppBackendHostService;
import com.example.ktnas.service.NetApp.NetAppBroadcastDomainService;
import com.example.ktnas.service.NetApp.NetAppCIFSServerService;
import com.example.ktnas.service.NetApp.NetAppISCSIServerService;
import com.example.ktnas.service.NetApp.NetAppIpspaceService;
import com.example.ktnas.service.NetApp.NetAppNfsServerService;
import com.example.ktnas.service.NetApp.NetAppPolicyRuleService;
import com.example.ktnas.service.NetApp.NetAppPortService;
import com.example.ktnas.service.NetApp.NetAppSvmService;
import com.example.ktnas.service.NetApp.NetAppVlanService;
import com.example.ktnas.service.ShareNetworkService;
import com.example.ktnas.service.VolumeServerService;
import com.example.ktnas.utils.NetAppNamingMapper;
import com.example.ktnas.utils.ThreadHelper;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@AllArgsConstructor
public class VserverCreateEventListener {
    private final AvailabilityZoneService availabilityZoneService;
    private final BackendHostService backendHostService;
    private final ShareNetworkService shareNetworkService;
    private final VolumeServerService volumeServerService;

    private final NetAppBackendHostService netAppBackendHostService;
    private final NetAppIpspaceService netAppIpspaceService;
    private final NetAppVlanService netAppVlanService;
    private final NetAppBroadcastDomainService netAppBroadcastDomainService;
    private final NetAppPortService netAppPortService;
    private final NetAppSvmService netAppSvmService;
    private final NetAppNfsServerService netAppNfsServerService;
    private final NetAppPolicyRuleService netAppPolicyRuleService;
    private final NetAppCIFSServerService netAppCIFSServerService;
    private final NetAppISCSIServerService netAppISCSIServerService;

    /**
     * The transaction is not marked for rollback on a RuntimeException, so anything written in it
     * before a failing step is still committed.
     */
    @Order(ListenerOrder.VSERVER_CREATE)
    @EventListener
    @Transactional(noRollbackFor = RuntimeException.class)
    public void onApplicationEvent(final VserverCreateEvent event) {
        createNewVServer(event);
    }


    private void createNewVServer(final VserverCreateEvent event) {
        final VolumeCreateRequestDTO requestDTO = (VolumeCreateRequestDTO) event.getSource();
        final VolumeServer volumeServer = volumeServerService.findById(event.getVolumeServerId());
        // An already attached vserver returns here, so the event keeps the volume server id it was
        // published with.
        if (volumeServer.vserverIsAttached()) {
            return;
        }

        final ShareNetwork shareNetwork = shareNetworkService.findById(requestDTO.getShareNetworkId());
        final BackendHost backendHost = backendHostService.findById(volumeServer.getBackendHostId());
        // Node information is read from the backend once and shared with all later steps through
        // infoSaver.
        final List<String> nodes = netAppBackendHostService.getNodeInfo(backendHost);
        final NetAppResourceInfoSelfDTO infoSaver = new NetAppResourceInfoSelfDTO(volumeServer, backendHost, shareNetwork, nodes);

        // The steps run in this fixed order, and a duplicate exception from any of them skips the
        // ones after it.
        try {
            netAppIpspaceService.create(infoSaver);
            netAppVlanService.create(infoSaver);
            netAppBroadcastDomainService.create(infoSaver);
            netAppPortService.create(infoSaver);
            netAppSvmService.create(infoSaver);
            netAppNfsServerService.create(infoSaver);
            netAppCIFSServerService.create(infoSaver);
            netAppISCSIServerService.create(infoSaver);
            netAppPolicyRuleService.create(infoSaver);
        } catch (NetAppDuplicateComponentCreateException e) {
            // The components already exist, so wait until the vserver is registered
            final String vserverName = NetAppNamingMapper.extractVserverName(shareNetwork.getNeutronNetworkId());
            // The vserver name is derived from the share network's Neutron network id, and it is
            // the name the wait loop checks for.
            waitForSvmSetting(backendHost, vserverName);
            return;
        } finally {
            // The finally block runs on normal completion, after the duplicate-wait return and
            // when a step throws. On each of these exits, the volume server id is read again by
            // share network and backend host and saved on the event.
            final VolumeServer savedVolumeServer = volumeServerService.findByShareNetworkAndBackendHostId(shareNetwork, backendHost.getId());
            event.saveVolumeServerId(savedVolumeServer.getId());
        }
    }

    /**
     * Sleeps before each check, for 24 rounds of 5 seconds. It therefore gives up after about two
     * minutes and throws a CustomInternalErrorException.
     */
    private void waitForSvmSetting(final BackendHost backendHost, final String vserverName) {
        for (int i = 0; i < 24; i++) {
            ThreadHelper.sleep(5000L);
            if (volumeServerService.checkExistByBackendHostAndVserverName(backendHost.getId(), vserverName)) {
                return;
            }
        }

        throw CustomInternalErrorException.builder()
                .message("vserver가 2분 내에 생성되지 않았습니다.")
                .build();
    }
}
