/*
 * Marks a newly created volume active as the last step of volume creation. Its order of 299 puts
 * it after the other creation listeners, and with synchronous dispatch an exception in an earlier
 * listener keeps this one from running.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.event.event.VolumeCreateEvent;
import com.example.ktnas.service.VolumeService;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
public class VolumeCreateActiveEventListener {

    private final VolumeService volumeService;

    /**
     * 299 places this after VOLUME_CREATE (200) and the other 2xx steps.
     */
    @Order(ListenerOrder.VOLUME_ACTIVE)
    @EventListener
    @Transactional(noRollbackFor = {RuntimeException.class})
    public void onApplicationEvent(VolumeCreateEvent event) {
        // The event source must be the VolumeCreateRequestDTO, because its volume id selects the
        // volume to activate.
        volumeActive((VolumeCreateRequestDTO) event.getSource());
    }

    private void volumeActive(VolumeCreateRequestDTO requestDTO) {
        volumeService.activeVolume(requestDTO.getVolumeId());
    }
}
