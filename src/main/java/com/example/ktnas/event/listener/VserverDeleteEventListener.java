/*
 * Tears down a volume server's backend objects once the server holds nothing more. On a
 * vserver-delete event it loads the server by the id carried as the event source. When the server
 * reports itself empty, it removes the NFS server and the SVM, then the share network's port,
 * broadcast domain and IPspace. Last, it removes leftover CIFS accounts if no volume rows still
 * point at the server.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.event.event.VserverDeleteEvent;
import com.example.ktnas.repository.UpdateRecursiveNetappRepository;
import com.example.ktnas.repository.VolumeRepository;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppBroadcastDomainService;
import com.example.ktnas.service.NetApp.NetAppCifsService;
import com.example.ktnas.service.NetApp.NetAppIpspaceService;
import com.example.ktnas.service.NetApp.NetAppNfsServerService;
import com.example.ktnas.service.NetApp.NetAppPortService;
import com.example.ktnas.service.NetApp.NetAppSvmService;
import com.example.ktnas.service.VolumeServerService;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
public class VserverDeleteEventListener {
    private final VolumeServerService volumeServerService;
    private final BackendHostService backendHostService;
    private final NetAppNfsServerService netAppNfsServerService;
    private final NetAppSvmService netAppSvmService;
    private final NetAppPortService netAppPortService;
    private final NetAppBroadcastDomainService netAppBroadcastDomainService;
    private final NetAppIpspaceService netAppIpspaceService;
    private final UpdateRecursiveNetappRepository updateRecursiveNetappRepository;
    private final NetAppCifsService netAppCifsService;
    private final VolumeRepository volumeRepository;

    @Order(ListenerOrder.VSERVER_DELETE)
    @EventListener
    @Transactional
    public void onApplicationEvent(VserverDeleteEvent event) {
        // The delete event carries the volume server id as its source, not a request object.
        String vserverId = (String) event.getSource();
        VolumeServer volumeServer = volumeServerService.findById(vserverId);
        deleteVServer(volumeServer);
    }

    private void deleteVServer(VolumeServer volumeServer) {
        // A server that still reports content keeps all its backend objects, and this event
        // changes nothing here.
        if (!volumeServer.vserverIsEmpty()) return;

        BackendHost backendHost = backendHostService.findById(volumeServer.getBackendHostId());
        ShareNetwork shareNetwork = volumeServer.getShareNetwork();

        // The server-level objects go first, and the share network's port, broadcast domain and
        // IPspace follow, in that order.
        netAppNfsServerService.delete(backendHost, volumeServer);
        netAppSvmService.delete(backendHost, volumeServer);
        netAppPortService.delete(backendHost, shareNetwork);
        netAppBroadcastDomainService.delete(backendHost, shareNetwork);
        netAppIpspaceService.delete(backendHost, shareNetwork);

        // This check queries the volume repository, separately from the server's own emptiness
        // check above.
        if (!volumeRepository.existsByVolumeServer(volumeServer)) {
            netAppCifsService.deleteAccountsLeft(volumeServer);
        }
    }
}
