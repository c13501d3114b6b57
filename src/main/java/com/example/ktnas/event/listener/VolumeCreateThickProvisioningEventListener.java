/*
 * Makes an SSD volume thick-provisioned on the NetApp backend. It turns off data compaction, then
 * cross-volume deduplication, and then sets the space guarantee to volume. Each step is followed
 * by a polling loop that waits for the backend to report the change and throws
 * CustomInternalErrorException when its limit runs out, so a failure stops the remaining steps.
 * Volumes of any other disk type are left untouched.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.enums.NasDiskType;
import com.example.ktnas.event.event.VolumeCreateEvent;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppEventService;
import com.example.ktnas.service.NetApp.NetAppVolumeService;
import com.example.ktnas.service.VolumeService;
import com.example.ktnas.utils.ThreadHelper;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@AllArgsConstructor
public class VolumeCreateThickProvisioningEventListener {
    private final NetAppVolumeService netAppVolumeService;
    private final NetAppEventService netAppEventService;
    private final BackendHostService backendHostService;
    private final VolumeService volumeService;

    @Order(ListenerOrder.VOLUME_THICK_PROVISIONING)
    @EventListener
    @Transactional(readOnly = true)
    public void onApplicationEvent(final VolumeCreateEvent event) {
        final VolumeCreateRequestDTO volumeCreateRequestDTO = (VolumeCreateRequestDTO) event.getSource();

        final String volumeId = volumeCreateRequestDTO.getVolumeId();
        final Volume volume = volumeService.findById(volumeId);
        // Only the SSD disk type qualifies. The volume is already loaded above, so that lookup
        // happens even when provisioning is skipped.
        if (canNotSupport(volumeCreateRequestDTO)) {
            return;
        }
        thickProvisioning(volume);
    }

    private boolean canNotSupport(final VolumeCreateRequestDTO volumeCreateRequestDTO) {
        return volumeCreateRequestDTO.getNasDiskType() != NasDiskType.SSD;
    }

    private void thickProvisioning(final Volume volume) {
        final VolumeServer volumeServer = volume.getVolumeServer();
        final BackendHost backendHost = backendHostService.findById(volumeServer.getBackendHostId());

        // The time is captured just before each command and handed to the matching completion
        // check as its reference time. It is captured afresh for the second command.
        LocalDateTime commandExecutionTime = LocalDateTime.now();
        netAppVolumeService.unsetDataCompaction(volumeServer, volume, backendHost);
        checkDataCompactionUnsetComplete(backendHost, volume, commandExecutionTime);

        commandExecutionTime = LocalDateTime.now();
        netAppVolumeService.unsetCrossDedupe(volumeServer, volume, backendHost);
        checkCrossDedupeUnsetComplete(backendHost, volume, commandExecutionTime);

        // The space-guarantee check takes no timestamp; it polls the volume's current setting
        // instead.
        netAppVolumeService.setSpaceGuaranteeVolume(volume, backendHost);

        checkSpaceGuaranteeIsVolume(backendHost, volume);
    }

    /**
     * Polls up to 120 times with 5-second pauses, about ten minutes in all. After each failed
     * check the timestamp moves one second earlier, so the last try passes a time 119 seconds
     * before the captured command time.
     */
    private void checkCrossDedupeUnsetComplete(final BackendHost backendHost, final Volume volume, LocalDateTime commandExecutionTime) {
        for (int i = 0; i < 120; i++) {
            if (netAppEventService.checkDataCrossDedupeDeActive(backendHost, volume, commandExecutionTime)) {
                return;
            }

            ThreadHelper.sleep(5000L);
            commandExecutionTime = commandExecutionTime.minusSeconds(1L);
        }

        throw CustomInternalErrorException.builder()
                .message("120초 내에 CrossDedupeUnset이 완료되지 않았습니다.")
                .build();
    }

    /**
     * Polls up to 30 times, one second apart, about thirty seconds in all before it throws.
     */
    private void checkSpaceGuaranteeIsVolume(final BackendHost backendHost, final Volume volume) {
        for (int i = 0; i < 30; i++) {
            if (netAppVolumeService.checkSpaceGuaranteeIsVolume(backendHost, volume)) {
                return;
            }

            ThreadHelper.sleep(1000L);
        }

        throw CustomInternalErrorException.builder()
                .message("30초 내에 SpaceGuarantee가 완료되지 않았습니다.")
                .build();
    }

    /**
     * Has the same shape as the cross-dedupe wait, but with 30 polls one second apart. On the 30th
     * check the timestamp is 29 seconds before the captured command time.
     */
    private void checkDataCompactionUnsetComplete(final BackendHost backendHost, final Volume volume, LocalDateTime commandExecutionTime) {
        for (int i = 0; i < 30; i++) {
            if (netAppEventService.checkDataCompactionDeActive(backendHost, volume, commandExecutionTime)) {
                return;
            }

            ThreadHelper.sleep(1000L);
            commandExecutionTime = commandExecutionTime.minusSeconds(1L);
        }

        throw CustomInternalErrorException.builder()
                .message("30초 내에 DataCompactionUnset이 완료되지 않았습니다.")
                .build();
    }
}
