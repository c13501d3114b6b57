/*
 * Removes a volume server's LIFs for one protocol family once the last volume of that family is
 * gone. The event names the protocol of the deleted volume. iSCSI is counted on its own, while NFS
 * and CIFS share one count, matching the separate iSCSI and non-iSCSI LIF sets. Unlike the other
 * delete listeners, it does not wait for the whole server to be empty.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.NasLif;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.event.event.VserverDeleteEvent;
import com.example.ktnas.repository.NasLifRepository;
import com.example.ktnas.repository.UpdateRecursiveNetappRepository;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppLifService;
import com.example.ktnas.service.VolumeServerService;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
public class VserverDeleteLifEventListener {
    private final VolumeServerService volumeServerService;
    private final BackendHostService backendHostService;
    private final NetAppLifService netAppLifService;
    private final NasLifRepository nasLifRepository;
    private final UpdateRecursiveNetappRepository updateRecursiveNetappRepository;

    @Order(ListenerOrder.VSERVER_LIF_DELETE)
    @EventListener
    @Transactional
    public void onApplicationEvent(VserverDeleteEvent event) {
        String vserverId = (String) event.getSource();
        VolumeServer volumeServer = volumeServerService.findById(vserverId);

        deleteLif(volumeServer, event.getDeleteVolumeType());
    }

    private void deleteLif(VolumeServer volumeServer, NasProtocolType deleteVolumeType) {
        BackendHost backendHost = backendHostService.findById(volumeServer.getBackendHostId());
        // For example, deleting an NFS volume on a server that still has one CIFS volume gives a
        // count of 0 + 1 = 1, so the LIFs stay.
        long volumeCount = getVolumeCountByType(volumeServer, deleteVolumeType);

        if (volumeCount == 0) {
            // True selects the iSCSI LIF rows, and false selects the file-protocol ones.
            List<String> nasLifsId = nasLifRepository.findAllByIscsiLifAndVolumeServer(
                    deleteVolumeType == NasProtocolType.iSCSI, volumeServer).stream().map(NasLif::getId).collect(Collectors.toList());

            // The stored LIF rows are removed by id before the backend LIFs are deleted for the
            // same protocol family.
            updateRecursiveNetappRepository.deleteNasLif(nasLifsId);
            netAppLifService.delete(backendHost, volumeServer, deleteVolumeType);
        }
    }

    /**
     * Any type other than iSCSI, including null, falls into the NFS-plus-CIFS branch.
     */
    private long getVolumeCountByType(VolumeServer volumeServer, NasProtocolType deleteVolumeType) {
        long volumeCount = 0;
        if (deleteVolumeType == NasProtocolType.iSCSI) {
            volumeCount = volumeServer.countOfVolumeByType(NasProtocolType.iSCSI);
        } else {
            volumeCount = volumeServer.countOfVolumeByType(NasProtocolType.CIFS) + volumeServer.countOfVolumeByType(NasProtocolType.NFS);
        }

        return volumeCount;
    }
}
