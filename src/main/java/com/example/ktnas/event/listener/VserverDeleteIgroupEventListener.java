/*
 * Removes the iSCSI igroups of a volume server on its backend host when a vserver-delete event
 * finds the server empty. A server that still reports content keeps them. The server is looked up
 * from the id carried as the event source.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.event.event.VserverDeleteEvent;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppIgroupService;
import com.example.ktnas.service.VolumeServerService;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
public class VserverDeleteIgroupEventListener {
    private final VolumeServerService volumeServerService;
    private final NetAppIgroupService netAppIgroupService;
    private final BackendHostService backendHostService;

    @Order(ListenerOrder.VSERVER_ISCSI_IGROUP_DELETE)
    @EventListener
    @Transactional
    public void onApplicationEvent(VserverDeleteEvent event) {
        String vserverId = (String) event.getSource();
        VolumeServer volumeServer = volumeServerService.findById(vserverId);
        deleteIgroup(volumeServer);
    }

    private void deleteIgroup(VolumeServer volumeServer) {
        if (!volumeServer.vserverIsEmpty()) return;

        BackendHost backendHost = backendHostService.findById(volumeServer.getBackendHostId());
        // The delete is keyed on the whole volume server, unlike creation, which made one igroup
        // per LUN OS type by vserver name.
        netAppIgroupService.delete(backendHost, volumeServer);
    }
}
