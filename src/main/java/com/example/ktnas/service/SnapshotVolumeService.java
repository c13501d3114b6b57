/*
 * Starts creating a new volume from an existing snapshot. It checks that the snapshot and its base
 * volume belong to the user in the given zone and that the backend aggregate has room. It then
 * saves the volume in CREATING state and hands the backend work to SnapshotAsyncService. The final
 * ACTIVE or ERROR status is written later by that service.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeSnapshot;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.dto.self.response.volume.get.VolumeDetailDTO;
import com.example.ktnas.enums.VolumeStatus;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.repository.BackendHostRepository;
import com.example.ktnas.repository.VolumeQueryRepository;
import com.example.ktnas.repository.VolumeRepository;
import com.example.ktnas.repository.VolumeSnapshotQueryRepository;
import com.example.ktnas.repository.VolumeSnapshotRepository;
import com.example.ktnas.service.NetApp.NetAppBackendHostService;
import com.example.ktnas.utils.NetAppNamingMapper;

import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SnapshotVolumeService {

    private final VolumeRepository volumeRepository;
    private final VolumeSnapshotRepository volumeSnapshotRepository;
    private final VolumeSnapshotQueryRepository volumeSnapshotQueryRepository;
    private final SnapshotAsyncService snapshotAsyncService;
    private final BackendHostRepository backendHostRepository;
    private final NetAppBackendHostService netAppBackendHostService;
    private final VolumeQueryRepository volumeQueryRepository;

    /**
     * Throws an internal error when the user has no share network list at all.
     */
    public VolumeDetailDTO create(UserInfoDTO userInfoDTO, VolumeCreateRequestDTO volumePostRequestDTO, String availabilityZoneName){

        if (userInfoDTO.getNasUser().getShareNetworkList() != null) {
            // Both the snapshot and the base volume must lie in the user's share networks for this
            // zone, and the snapshot must be of the base volume. Otherwise the request is rejected
            // as bad.
            VolumeSnapshot volumeSnapshot = volumeSnapshotQueryRepository.getAllByShareNetwork(userInfoDTO.getNasUser()
                                    .getShareNetworkList()
                                    .stream().filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                                    .map(ShareNetwork::getId).collect(Collectors.toList())).stream().filter(s ->
                            volumePostRequestDTO.getSnapshotParameter().getSnapshotId().equals(s.getId())
                            && volumePostRequestDTO.getSnapshotParameter().getVolumeId().equals(s.getVolume().getId())).findAny().
                    orElseThrow(() -> CustomBadRequestException.builder().message(String.format("snapshot %s is not exist", volumePostRequestDTO.getSnapshotParameter().getSnapshotId())).build());

            // Looked up on its own although its id equals that of the snapshot's volume; this
            // instance supplies the size, aggregate and backend host for the checks and the clone.
            Volume baseVolume = volumeQueryRepository.getAllByShareNetwork(userInfoDTO.getNasUser()
                            .getShareNetworkList()
                            .stream().filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                            .map(ShareNetwork::getId).collect(Collectors.toList())).stream().filter(v -> volumePostRequestDTO.getSnapshotParameter().getVolumeId().equals(v.getId()))
                    .findAny().orElseThrow(() -> CustomBadRequestException.builder().message(String.format("volume %s is not exist", volumePostRequestDTO.getSnapshotParameter().getVolumeId())).build());

            BackendHost backendHost = backendHostRepository.findById(baseVolume.getVolumeServer().getBackendHostId()).orElseThrow(() -> CustomInternalErrorException.builder().message(
                    String.format("backend host %s is not found", baseVolume.getVolumeServer().getBackendHostId())).build());

                // The required size is base size plus extra size, summed as an int and then read
                // as unsigned. For example, 2147483647 plus 1 wraps to -2147483648 and is read as
                // 2147483648.
                if (!netAppBackendHostService.checkAggrHasEnoughSize(backendHost, baseVolume.getAggregate(), Integer.toUnsignedLong(baseVolume.getVolumeSize() + volumePostRequestDTO.getSnapshotParameter().getExtraSize())))
                    throw CustomInternalErrorException.builder().message(String.format("aggr %s has not enough size", baseVolume.getAggregate())).build();

            // Server, aggregate, protocol and share network come from the snapshot's volume, which
            // has the base volume's id. The record is saved first so it has an id.
            Volume volume = volumeRepository.save(Volume.builder()
                            .userVolumeName(volumePostRequestDTO.getUserVolumeName())
                            .volumeServer(volumeSnapshot.getVolume().getVolumeServer())
                            .aggregate(volumeSnapshot.getVolume().getAggregate())
                            .nasProtocolType(volumeSnapshot.getVolume().getNasProtocolType())
                            .volumeStatus(VolumeStatus.CREATING)
                            .shareNetworkId(volumeSnapshot.getVolume().getShareNetworkId())
                    .build());

            // Must equal the name the async service derives from the id for the clone; this value
            // is persisted by that service's later save, not here.
            volume.setNetappVolumeName(NetAppNamingMapper.extractVolumeName(volume.getId()));

            snapshotAsyncService.createAsync(volume, volumePostRequestDTO, baseVolume, volumeSnapshot, backendHost);
            // The DTO reflects the volume as it stands now, in CREATING state; the async service
            // sets the final status.
            return VolumeDetailDTO.from(volume);
        }
        throw CustomInternalErrorException.builder().message("user has no ShareNetwork").build();
    }
}
