/*
 * Reacts to a vserver-create event by syncing the CIFS account of the new volume server on the
 * backend. It does this only when the volume request that raised the event asked for CIFS; other
 * protocols leave the account untouched.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.event.event.VserverCreateEvent;
import com.example.ktnas.service.NetApp.NetAppCifsService;
import com.example.ktnas.service.VolumeServerService;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
public class VserverCreateCifsEventListener {
    private final NetAppCifsService netAppCifsService;
    private final VolumeServerService volumeServerService;

    @Order(ListenerOrder.VSERVER_CIFS_CREATE)
    @EventListener
    @Transactional(noRollbackFor = RuntimeException.class)
    public void onApplicationEvent(VserverCreateEvent event) {
        syncCifsAccount(event);
    }

    private void syncCifsAccount(VserverCreateEvent event) {
        VolumeServer volumeServer = volumeServerService.findById(event.getVolumeServerId());
        // The event source must be the create request; any other source type throws
        // ClassCastException here.
        VolumeCreateRequestDTO requestDTO = (VolumeCreateRequestDTO) event.getSource();

        if (requestDTO.getProtocol().equals(NasProtocolType.CIFS)) {
            netAppCifsService.syncAccount(volumeServer);
        }
    }
}
