/*
 * On a volume-delete event, loads the volume by the id carried as the event source and records its
 * volume server id and protocol on the event. If the volume is attached, it then deletes the
 * backend volume and its QoS policy, and for CIFS volumes also the share. Unattached volumes stop
 * once the info is recorded.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.event.event.VolumeDeleteEvent;
import com.example.ktnas.repository.UpdateRecursiveNetappRepository;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppCifsService;
import com.example.ktnas.service.NetApp.NetAppQosPolicyService;
import com.example.ktnas.service.NetApp.NetAppVolumeService;
import com.example.ktnas.service.VolumeService;

import lombok.AllArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@AllArgsConstructor
public class VolumeDeleteEventListener {
    private final VolumeService volumeService;
    private final BackendHostService backendHostService;
    private final NetAppVolumeService netAppVolumeService;
    private final NetAppQosPolicyService netAppQosPolicyService;
    private final UpdateRecursiveNetappRepository updateRecursiveNetappRepository;
    private final ApplicationEventPublisher eventPublisher;
    private final NetAppCifsService netAppCifsService;

    @Order(ListenerOrder.VOLUME_DELETE)
    @EventListener
    @Transactional
    public void onApplicationEvent(final VolumeDeleteEvent event) {
        final String volumeId = (String) event.getSource();
        final Volume volume = volumeService.findById(volumeId);
        // This is recorded before the attachment check, so the event carries these values even
        // when no backend cleanup follows.
        event.saveInfo(volume.getVolumeServer().getId(), volume.getNasProtocolType());
        // A volume that was never attached (rolled back, or ended in ERROR before its backend
        // volume was made) has nothing on the backend to remove.
        if (!volume.volumeIsAttached()) {
            return;
        }

        deleteVolume(volume);

        // The share is removed only after the backend volume delete; if that delete throws, the
        // share is left in place.
        if (volume.getNasProtocolType().equals(NasProtocolType.CIFS)) {
            deleteCifsShare(volume);
        }
    }

    /**
     * The volume is deleted before its QoS policy, and the policy delete uses the UUID stored on
     * the volume when the policy was created.
     */
    private void deleteVolume(final Volume volume) {
        final BackendHost backendHost = backendHostService.findById(volume.getVolumeServer().getBackendHostId());
        netAppVolumeService.delete(backendHost, volume);
        netAppQosPolicyService.delete(backendHost, volume.getQosPolicyUuid());
    }

    private void deleteCifsShare(final Volume volume) {
        netAppCifsService.deleteCifsShare(volume);
    }

}
