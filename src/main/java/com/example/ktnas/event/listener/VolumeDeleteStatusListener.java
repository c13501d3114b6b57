/*
 * Updates the database side of a volume delete. A rolled-back event sets the volume's status to
 * error and stops there. Otherwise the volume's id goes to the repository's deleteVolume as a
 * one-element list, and the volume is detached.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.Volume;
import com.example.ktnas.event.event.VolumeDeleteEvent;
import com.example.ktnas.repository.UpdateRecursiveNetappRepository;
import com.example.ktnas.service.VolumeService;

import java.util.Arrays;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@AllArgsConstructor
public class VolumeDeleteStatusListener {
    private final VolumeService volumeService;
    private final UpdateRecursiveNetappRepository updateRecursiveNetappRepository;

    @Order(ListenerOrder.VOLUME_DELETE_STATUS)
    @EventListener
    @Transactional
    public void onApplicationEvent(final VolumeDeleteEvent event) {
        final Volume volume = volumeService.findById((String) event.getSource());
        // On rollback, the volume is neither removed through the repository nor detached.
        if (event.getRollback()) {
            volume.changeVolumeStatusToError();
            return;
        }

        updateRecursiveNetappRepository.deleteVolume(Arrays.asList(volume.getId()));
        volume.detach();
    }
}
