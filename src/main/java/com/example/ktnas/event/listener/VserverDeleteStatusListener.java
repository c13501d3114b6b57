/*
 * Deletes the volume server record on a vserver-delete event, but only when the server reports
 * itself empty; otherwise the record stays in place. It uses the same emptiness check as the
 * vserver and igroup delete listeners.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.event.event.VserverDeleteEvent;
import com.example.ktnas.service.VolumeServerService;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
public class VserverDeleteStatusListener {
    private final VolumeServerService volumeServerService;

    @Order(ListenerOrder.VSERVER_DELETE_STATUS)
    @EventListener
    @Transactional
    public void onApplicationEvent(VserverDeleteEvent event) {
        VolumeServer volumeServer = volumeServerService.findById((String)event.getSource());
        if (!volumeServer.vserverIsEmpty()) return;
        volumeServer.delete();
    }
}
