/*
 * Creates, lists, shows and deletes snapshots of the user's volumes, limited to the share networks
 * the user holds in the given availability zone. Each method first turns the user's share networks
 * into ids for that zone and queries volumes or snapshots by those ids, so a user only reaches
 * records in their own networks. Create and delete run NetApp CLI commands over SSH via
 * JschConnect and judge the result by the output of a follow-up snapshot show. The database is
 * changed only after that check passes. Every public method runs in a transaction from the
 * class-level annotation.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeSnapshot;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.snapshot.post.SnapshotPostRequestDTO;
import com.example.ktnas.dto.self.response.snapshot.get.SnapshotDetailDTO;
import com.example.ktnas.dto.self.response.snapshot.get.SnapshotListDTO;
import com.example.ktnas.dto.self.response.snapshot.post.SnapshotPostResponseDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.exception.CustomNotFoundException;
import com.example.ktnas.repository.BackendHostRepository;
import com.example.ktnas.repository.VolumeQueryRepository;
import com.example.ktnas.repository.VolumeRepository;
import com.example.ktnas.repository.VolumeSnapshotQueryRepository;
import com.example.ktnas.repository.VolumeSnapshotRepository;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppNamingMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class SnapshotService {

    private final VolumeSnapshotRepository volumeSnapshotRepository;
    private final VolumeRepository volumeRepository;
    private final BackendHostRepository backendHostRepository;
    private final VolumeSnapshotQueryRepository volumeSnapshotQueryRepository;
    private final VolumeQueryRepository volumeQueryRepository;

    public SnapshotPostResponseDTO create(UserInfoDTO userInfoDTO, String availabilityZoneName, SnapshotPostRequestDTO snapshotPostRequestDTO) {

        // Stays empty when the user has no share network list, so the volume lookup below finds
        // nothing and the request fails as bad.
        List<String> shareNetworkIdList = new ArrayList<>();
        if (userInfoDTO.getNasUser().getShareNetworkList() != null) shareNetworkIdList = userInfoDTO.getNasUser().getShareNetworkList()
                .stream().filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                .map(ShareNetwork::getId)
                .collect(Collectors.toList());

        // A volume outside the user's networks in this zone is reported exactly like one that does
        // not exist.
        Volume volume = volumeQueryRepository.getAllByShareNetwork(shareNetworkIdList).stream()
                .filter(v -> snapshotPostRequestDTO.getVolumeId().equals(v.getId())).findAny().orElseThrow(() ->
                CustomBadRequestException.builder().message(String.format("volume Id %s not found", snapshotPostRequestDTO.getVolumeId())).build());
        // Resolves the SSH target from the volume's server; a missing host is an internal error,
        // not a client error.
        BackendHost backendHost = backendHostRepository.findById(volume.getVolumeServer().getBackendHostId()).orElseThrow(() ->
                CustomInternalErrorException.builder().message(String.format("backend host %s not found", volume.getVolumeServer().getBackendHostId())).build());

        // The entity is built but not saved yet; it is saved only after the backend confirms the
        // snapshot.
        VolumeSnapshot volumeSnapshot = VolumeSnapshot.builder().userSnapshotName(snapshotPostRequestDTO.getSnapshotName()).volume(volume).build();
        // The NetApp snapshot name comes from the entity id, and the commands below derive it the
        // same way, so the stored name and the backend name agree.
        volumeSnapshot.setSnapshotNetappName(NetAppNamingMapper.extractSnapshotName(volumeSnapshot.getId()));

        JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));
        List<String> commands = new ArrayList<>();
        commands.add(String.format("volume snapshot create -vserver %s -volume %s -snapshot %s",
                volume.getVolumeServer().getVolumeServerName(), volume.getNetappVolumeName(), NetAppNamingMapper.extractSnapshotName(volumeSnapshot.getId())));
        // Runs in the same batch right after create; its output tells whether the snapshot now
        // exists.
        commands.add(String.format("snapshot show -vserver %s -volume %s -snapshot %s",
                volume.getVolumeServer().getVolumeServerName(), volume.getNetappVolumeName(), NetAppNamingMapper.extractSnapshotName(volumeSnapshot.getId())));
        String result = jschConnect.command(commands);
        log.debug(result);
        // Only show's no-entries message counts as failure here. In that case nothing is saved,
        // and the caller gets an internal error naming the user's snapshot name.
        if (result.contains("There are no entries matching your query")) {
            log.debug("snapshot {} is not exist", NetAppNamingMapper.extractSnapshotName(volumeSnapshot.getId()));
            throw CustomInternalErrorException.builder()
                    .message(String.format("Internal Error Released while creating snapshot %s", snapshotPostRequestDTO.getSnapshotName()))
                    .build();
        }

        volumeSnapshotRepository.save(volumeSnapshot);
        // The response carries only the new snapshot's id.
        return SnapshotPostResponseDTO.builder().snapshotId(volumeSnapshot.getId()).build();
    }



    /**
     * Returns a page of the user's snapshots in the zone; with no share network list, an empty id
     * list is passed to the query.
     */
    public Page<SnapshotListDTO> getList(UserInfoDTO userInfoDTO, String availabilityZoneName, Pageable pageable){
        List<String> shareNetworkIdList = new ArrayList<>();
        if (userInfoDTO.getNasUser().getShareNetworkList() != null) shareNetworkIdList = userInfoDTO.getNasUser().getShareNetworkList()
                .stream().filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                .map(ShareNetwork::getId)
                .collect(Collectors.toList());

        return volumeSnapshotQueryRepository.getAllByShareNetwork(shareNetworkIdList, pageable);
    }

    public SnapshotDetailDTO getVolumeSnapshot(UserInfoDTO userInfoDTO, String availabilityZoneName, String snapshotId){
        // The lookup runs only when the user has a share network list; an id outside the user's
        // networks in this zone raises not-found.
        VolumeSnapshot volumeSnapshot = null;
        if (userInfoDTO.getNasUser().getShareNetworkList() != null){
            List<String> shareNetworkIdList = userInfoDTO.getNasUser().getShareNetworkList()
                    .stream().filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                    .map(ShareNetwork::getId)
                    .collect(Collectors.toList());
            volumeSnapshot = volumeSnapshotQueryRepository.getAllByShareNetwork(shareNetworkIdList).stream().filter(s ->
                    snapshotId.equals(s.getId())).findAny().orElseThrow(() -> CustomNotFoundException.builder().message(String.format("snapshot %s is not found", snapshotId)).build());
        }
        return SnapshotDetailDTO.from(volumeSnapshot);
    }

    public void delete(UserInfoDTO userInfoDTO, String availabilityZoneName, String snapshotId){

        // Resolves the snapshot within the user's networks in this zone; an unknown id or one
        // outside them raises not-found.
        VolumeSnapshot volumeSnapshot = volumeSnapshotQueryRepository.getAllByShareNetwork(
                userInfoDTO.getNasUser().getShareNetworkList()
                .stream().filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                .map(ShareNetwork::getId)
                .collect(Collectors.toList()))
                .stream().filter(s -> snapshotId.equals(s.getId())).findAny().orElseThrow(() -> CustomNotFoundException.builder().message(String.format("snapshot %s is not found", snapshotId)).build());

        // A snapshot whose volume points at a missing backend host is reported as broken data
        // integrity.
        BackendHost backendHost = backendHostRepository.
                findById(volumeSnapshot.getVolume().getVolumeServer().getBackendHostId()).orElseThrow(() -> CustomInternalErrorException.builder().message("Broken data integrity between volume and volume snapshot").build());

        JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));
        List<String> commands = new ArrayList<>();
        commands.add(String.format("volume snapshot delete -vserver %s -volume %s -snapshot %s",
                volumeSnapshot.getVolume().getVolumeServer().getVolumeServerName(), volumeSnapshot.getVolume().getNetappVolumeName(),
                NetAppNamingMapper.extractSnapshotName(volumeSnapshot.getId())));
        // Show follows delete in the same batch, so the output reflects the state after deletion:
        // the snapshot is gone only when show finds no entry.
        commands.add(String.format("snapshot show -vserver %s -volume %s -snapshot %s",
                volumeSnapshot.getVolume().getVolumeServer().getVolumeServerName(), volumeSnapshot.getVolume().getNetappVolumeName(),
                NetAppNamingMapper.extractSnapshotName(volumeSnapshot.getId())));
        String result = jschConnect.command(commands);
        log.debug(result);
        // Here the no-entries message means success. Any other output, including an error from the
        // delete, leaves the record untouched and raises an internal error.
        if (!result.contains("There are no entries matching your query")) {
            throw CustomInternalErrorException.builder()
                    .message(String.format("Internal Error Released while deleting snapshot %s", snapshotId))
                    .build();
        }

        // Uses the entity's own delete method and then saves it; the repository's delete is not
        // called.
        volumeSnapshot.delete();
        volumeSnapshotRepository.save(volumeSnapshot);
    }
}
