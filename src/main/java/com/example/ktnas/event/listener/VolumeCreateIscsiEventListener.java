/*
 * Handles a volume-create event for iSCSI volumes only. It loads the volume server, its backend
 * host and the volume, then creates a LUN inside the NetApp volume and maps it. Other protocols
 * return before any lookup is made. The LUN is created before it is mapped, and both calls use the
 * same vserver name and NetApp volume name.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.event.event.VolumeCreateEvent;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.repository.VolumeRepository;
import com.example.ktnas.repository.VolumeServerRepository;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.IscsiService;
import com.example.ktnas.service.NetApp.NetAppIgroupService;
import com.example.ktnas.service.NetApp.NetAppLunService;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@AllArgsConstructor
public class VolumeCreateIscsiEventListener {
    private final IscsiService iscsiService;
    private final NetAppLunService netAppLunService;
    private final NetAppIgroupService netAppIgroupService;
    private final VolumeRepository volumeRepository;
    private final VolumeServerRepository volumeServerRepository;
    private final BackendHostService backendHostService;

    /**
     * Runs in a read-only transaction that is not marked for rollback when a RuntimeException is
     * thrown, so a failed backend call reaches the publisher without a rollback. The event source
     * must be a VolumeCreateRequestDTO, or the cast below fails.
     */
    @Order(ListenerOrder.VOLUME_ISCSI_CREATE)
    @EventListener
    @Transactional(readOnly = true, noRollbackFor = RuntimeException.class)
    public void onApplicationEvent(final VolumeCreateEvent event) {
        final VolumeCreateRequestDTO volumeCreateRequestDTO = (VolumeCreateRequestDTO) event.getSource();

        if (volumeCreateRequestDTO.getProtocol() != NasProtocolType.iSCSI) {
            return;
        }

        // A missing volume server or volume raises a CustomInternalErrorException with no message,
        // and the LUN steps are then skipped.
        final VolumeServer volumeServer = volumeServerRepository.findById(event.getVolumeServerId())
                .orElseThrow(() -> CustomInternalErrorException.builder().build());
        final BackendHost backendHost = backendHostService.findById(volumeServer.getBackendHostId());
        final Volume volume = volumeRepository.findById(volumeCreateRequestDTO.getVolumeId())
                .orElseThrow(() -> CustomInternalErrorException.builder().build());
        // The LUN size is the request's gigabyte size converted by the protocol's getLunDiskSize
        // and passed on as a string. The OS type comes straight from the request.
        netAppLunService.create(
                backendHost,
                volumeServer.getVolumeServerName(),
                volume.getNetappVolumeName(),
                String.valueOf(volumeCreateRequestDTO.getProtocol().getLunDiskSize(volumeCreateRequestDTO.getSizeGiga())),
                volumeCreateRequestDTO.getLunOsType()
        );
        // Mapping works on the LUN made by the previous call, so these two calls must stay in this
        // order. The share network's Neutron network id is passed along with the names.
        netAppLunService.mappingLun(
                backendHost,
                volumeServer.getVolumeServerName(),
                volume.getNetappVolumeName(),
                volumeServer.getShareNetwork().getNeutronNetworkId(),
                volumeCreateRequestDTO.getLunOsType()
        );
    }
}
