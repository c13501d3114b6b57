/*
 * Builds a new volume on the storage backend by cloning a base volume from one of its snapshots,
 * then finishes its setup and records the outcome on the Volume entity. createAsync runs on the
 * executor bean named getAsyncExecutor, so the caller does not wait for it. SSH commands go
 * through JschConnect, and the NetApp services then handle resize, QoS, workload and CIFS steps in
 * that order. A detected failure marks the volume ERROR, saves it and asks the backend to delete
 * it.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeSnapshot;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.enums.VolumeStatus;
import com.example.ktnas.repository.VolumeRepository;
import com.example.ktnas.service.NetApp.NetAppCifsService;
import com.example.ktnas.service.NetApp.NetAppQosPolicyService;
import com.example.ktnas.service.NetApp.NetAppVolumeService;
import com.example.ktnas.service.NetApp.NetAppWorkloadService;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppNamingMapper;
import com.example.ktnas.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class SnapshotAsyncService {

    private final VolumeRepository volumeRepository;
    private final NetAppVolumeService netAppVolumeService;
    private final NetAppQosPolicyService netAppQosPolicyService;
    private final NetAppWorkloadService netAppWorkloadService;
    private final NetAppCifsService netAppCifsService;

    /**
     * The caller must already have saved the volume and set its NetApp name to the name derived
     * from its id. The clone is created under the derived name but split under
     * getNetappVolumeName, so the two must match.
     */
    @Async("getAsyncExecutor")
    public void createAsync(Volume volume, VolumeCreateRequestDTO volumeCreateRequestDTO, Volume baseVolume,
                            VolumeSnapshot volumeSnapshot, BackendHost backendHost) {
        // 1. volume clone --> snapshot --> 이용
        try {
            BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
            JschConnect jschConnect = new JschConnect(backendHostDTO);
            List<String> commands = new ArrayList<>();
            // clone the base volume from the snapshot, then split the clone off its parent
            commands.add(String.format("volume clone create -vserver %s -flexclone %s -type RW -parent-vserver %s -parent-volume %s " +
                            "-junction-active true -foreground true -junction-path %s -parent-snapshot %s",
                    baseVolume.getVolumeServer().getVolumeServerName(), NetAppNamingMapper.extractVolumeName(volume.getId()),
                    baseVolume.getVolumeServer().getVolumeServerName(), baseVolume.getNetappVolumeName(),
                    "/" + volume.getNetappVolumeName(), volumeSnapshot.getSnapshotNetappName()));
            commands.add(String.format("volume clone split start -vserver %s -flexclone %s -foreground true",
                    baseVolume.getVolumeServer().getVolumeServerName(), volume.getNetappVolumeName()));
            // Both commands go out as one batch, and their combined output comes back as a single
            // string.
            String result = jschConnect.command(commands);
            // Any mention of error or fail, in any case, counts as failure; for example "Failed"
            // lowercases to "failed" and matches. The record is saved as ERROR before the backend
            // delete, and the later steps are skipped.
            if (result.toLowerCase().contains("error") || result.toLowerCase().contains("fail")) {
                volume.setVolumeStatus(VolumeStatus.ERROR);
                volumeRepository.save(volume);
                netAppVolumeService.delete(backendHost, volume);
                return;
            }
            log.debug(result);

            // 2. resize
            if (volumeCreateRequestDTO.getSnapshotParameter().getExtraSize() != 0) {
                netAppVolumeService.resize(NetAppNamingMapper.extractVolumeName(volume.getId()),
                        baseVolume.getVolumeServer().getVolumeServerName(),
                        baseVolume.getVolumeSize() + volumeCreateRequestDTO.getSnapshotParameter().getExtraSize(), backendHostDTO);
            }
            ThreadHelper.sleep(5000L);

            // 4. qos: volume 기본 정보를 기반으로 생성
            volume.setNetappVolumeUuid(netAppVolumeService.getVolumeUuidByVolume(backendHost, volume));
            netAppQosPolicyService.create(backendHost, baseVolume.getVolumeSize() + volumeCreateRequestDTO.getSnapshotParameter().getExtraSize(),
                    volume.getVolumeServer(), volume);
            // The policy's UUID is looked up after creation and used both to link the workload and
            // as the volume's stored QoS policy UUID.
            String policyUuid = netAppQosPolicyService.getQosPolicyUuidByVolume(backendHost, volume);
            netAppWorkloadService.create(backendHost, volume, policyUuid);

            // Matches the junction path given to the clone command.
            volume.setMountPath("/" + volume.getNetappVolumeName());
            // 5.존재하는 유저를 연동
            if (baseVolume.getNasProtocolType().equals(NasProtocolType.CIFS)) {
                netAppCifsService.createCifsShare(volume);
                netAppCifsService.syncAccount(volume);
            }

            volume.setVolumePropertiesFromBaseVolume(baseVolume);
            volume.setUsagePlanType(volumeCreateRequestDTO.getUsagePlanType());
            volume.setQosPolicyUuid(policyUuid);
            volume.setNetappVolumeName(NetAppNamingMapper.extractVolumeName(volume.getId()));

            // Same size as passed to resize and QoS, so the stored size matches what was
            // provisioned.
            volume.setVolumeSize(baseVolume.getVolumeSize() + volumeCreateRequestDTO.getSnapshotParameter().getExtraSize());
            volume.setVolumeStatus(VolumeStatus.ACTIVE);
            volumeRepository.save(volume);
        } catch (RuntimeException e) {
            log.debug(e.getMessage());
            volume.setVolumeStatus(VolumeStatus.ERROR);
            volumeRepository.save(volume);
            netAppVolumeService.delete(backendHost, volume);
        }
    }
}
