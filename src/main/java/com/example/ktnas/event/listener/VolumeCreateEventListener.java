/*
 * First step of volume creation, run at order 200 when a VolumeCreateEvent arrives. It reads the
 * volume server from the event, the share network from the request DTO, and the backend host from
 * the volume server. It then picks an aggregate on that host with room for the requested size,
 * creates the NetApp volume there, and creates the volume's mount path. Later listeners, such as
 * the one at order 299 that marks the volume active, depend on this step finishing first.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.netapp.response.get.AggregateUuidDTO;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.event.event.VolumeCreateEvent;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppBackendHostService;
import com.example.ktnas.service.NetApp.NetAppMountPathService;
import com.example.ktnas.service.NetApp.NetAppVolumeService;
import com.example.ktnas.service.ShareNetworkService;
import com.example.ktnas.service.VolumeServerService;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
public class VolumeCreateEventListener {

    private final ShareNetworkService shareNetworkService;
    private final BackendHostService backendHostService;
    private final NetAppMountPathService netAppMountPathService;
    private final NetAppBackendHostService netAppBackendHostService;
    private final NetAppVolumeService netAppVolumeService;
    private final VolumeServerService volumeServerService;


    /**
     * 200 places this before every other volume creation step.
     */
    @Order(ListenerOrder.VOLUME_CREATE)
    @EventListener
    @Transactional(readOnly = true, noRollbackFor = {RuntimeException.class})
    public void onApplicationEvent(VolumeCreateEvent event) {
        createVolume(event.getVolumeServerId(), (VolumeCreateRequestDTO) event.getSource());
    }

    /**
     * vserver의 aggregate에 volume생성
     */
    private void createVolume(String volumeServerId, VolumeCreateRequestDTO volumeCreateRequestDTO) {

        VolumeServer volumeServer = volumeServerService.findById(volumeServerId);
        // The share network comes from the request, not from the volume server.
        ShareNetwork shareNetwork = shareNetworkService.findById(volumeCreateRequestDTO.getShareNetworkId());
        BackendHost backendHost = backendHostService.findById(volumeServer.getBackendHostId());

        // The aggregate is chosen by backend host and requested size in gigabytes; if none fits,
        // CustomBadRequestException stops creation before anything is made on NetApp.
        AggregateUuidDTO aggregateUuidDTO = netAppBackendHostService.getAvailableAggregateFromBackendHost(backendHost, volumeCreateRequestDTO.getSizeGiga())
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message("사용 가능한 Aggregate가 없습니다").build());

        // 볼륨 생성
        netAppVolumeService.create(
                backendHost,
                shareNetwork,
                volumeCreateRequestDTO,
                volumeServer,
                aggregateUuidDTO.getName(),
                volumeCreateRequestDTO.getVolumeId());

        // Mount Path 생성
        netAppMountPathService.create(backendHost, shareNetwork, volumeCreateRequestDTO.getVolumeId());
    }
}
