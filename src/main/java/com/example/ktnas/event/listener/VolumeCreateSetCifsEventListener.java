/*
 * For CIFS volumes, creates the share on the backend and then syncs the accounts for that volume.
 * For any other protocol, nothing is done.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.Volume;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.event.event.VolumeCreateEvent;
import com.example.ktnas.service.NetApp.NetAppCifsService;
import com.example.ktnas.service.VolumeService;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@AllArgsConstructor
public class VolumeCreateSetCifsEventListener {
    private final NetAppCifsService netAppCifsService;
    private final VolumeService volumeService;

    @Order(ListenerOrder.VOLUME_CIFS_CREATE)
    @EventListener
    @Transactional(readOnly = true)
    public void onApplicationEvent(final VolumeCreateEvent event) {
        setCifs(event);
    }

    /**
     * The volume lookup runs before the protocol check, so it happens for every protocol. Within
     * the CIFS branch, the share is created before the accounts are synced.
     */
    private void setCifs(final VolumeCreateEvent event) {
        final VolumeCreateRequestDTO requestDTO = (VolumeCreateRequestDTO) event.getSource();
        final Volume volume = volumeService.findById(requestDTO.getVolumeId());
        if (requestDTO.getProtocol().equals(NasProtocolType.CIFS)) {
            netAppCifsService.createCifsShare(volume);
            netAppCifsService.syncAccount(volume);
        }
    }
}
