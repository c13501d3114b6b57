/*
 * Serves user volume requests (list, detail, create, delete and patch), each limited to the
 * caller's share networks in the named availability zone. Each request rebuilds that share network
 * id list from the user's networks and only reaches volumes found through it. Creation checks the
 * request, chooses a backend host, saves the volume and passes the rest to VolumeAsyncService.
 * Deletion marks the volume detaching and also defers to it. Detail and resize read live space
 * figures from NetApp.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.AvailabilityZone;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.netapp.response.get.NetAppVolumeInfoResponseDTO;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.dto.self.request.volume.patch.VolumePatchDTO;
import com.example.ktnas.dto.self.response.volume.get.VolumeDetailDTO;
import com.example.ktnas.dto.self.response.volume.get.VolumeListDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.enums.VolumeStatus;
import com.example.ktnas.enums.VolumeUnit;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.exception.CustomNotFoundException;
import com.example.ktnas.repository.BackendHostRepository;
import com.example.ktnas.repository.VolumeQueryRepository;
import com.example.ktnas.repository.VolumeRepository;
import com.example.ktnas.service.NetApp.NetAppBackendHostService;
import com.example.ktnas.service.NetApp.NetAppVolumeService;
import com.example.ktnas.utils.NumberParseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@RequiredArgsConstructor
public class VolumeService {
    private final VolumeRepository volumeRepository;
    private final VolumeQueryRepository volumeQueryRepository;
    private final NetAppVolumeService netAppVolumeService;
    private final BackendHostRepository backendHostRepository;
    private final ShareNetworkService shareNetworkService;
    private final BackendHostService backendHostService;
    private final AvailabilityZoneService availabilityZoneService;
    private final NetAppBackendHostService netAppBackendHostService;
    private final VolumeAsyncService volumeAsyncService;
    private final ApplicationEventPublisher eventPublisher;

    public Volume findById(String id){
        return volumeRepository.findById(id)
                .orElseThrow(()->CustomNotFoundException.builder().message("Volume을 찾을수 없습니다").build());
    }
    /**
     * Keeps only networks whose zone name equals availabilityZoneName, so a user with networks in
     * zones A and B sees only zone A volumes when asking for A. A null network list queries with
     * an empty id list.
     */
    public Page<VolumeListDTO> getList(UserInfoDTO userInfoDTO, String availabilityZoneName, Pageable pageable){

        List<String> shareNetworkIdList = new ArrayList<>();
        if(userInfoDTO.getNasUser().getShareNetworkList()!=null){
            shareNetworkIdList = userInfoDTO.getNasUser().getShareNetworkList().stream()
                    .filter(shareNetwork -> availabilityZoneName.equals(shareNetwork.getAvailabilityZone().getAvailabilityZoneName()))
                    .map(ShareNetwork::getId)
                    .collect(Collectors.toList());
        }
        return volumeQueryRepository.getAllByShareNetwork(pageable, shareNetworkIdList);
    }

    /**
     * Searching only the caller's networks means another user's volume id gets the same not-found
     * error as an unknown id. A null network list ends in an internal error instead.
     */
    public VolumeDetailDTO getVolumeDetail(UserInfoDTO userInfoDTO, String availabilityZoneName, String volumeId){
        Volume volume = null;
        if(userInfoDTO.getNasUser().getShareNetworkList()!=null) {
            List<String> shareNetworkIdList = userInfoDTO.getNasUser().getShareNetworkList().stream()
                    .filter(shareNetwork -> availabilityZoneName.equals(shareNetwork.getAvailabilityZone().getAvailabilityZoneName()))
                    .map(ShareNetwork::getId)
                    .collect(Collectors.toList());
            volume = volumeQueryRepository.getAllByShareNetwork(shareNetworkIdList).stream()
                    .filter(s -> volumeId.equals(s.getId()))
                    .findAny().orElseThrow(() -> CustomNotFoundException.builder().message(String.format("volume %s is not found",volumeId)).build());
            String backendHostId = volume.getVolumeServer().getBackendHostId();
            BackendHost backendHost = backendHostRepository.findById(backendHostId).orElseThrow(() -> CustomInternalErrorException.builder().message(String.format("backend host %s not found",backendHostId)).build());
            VolumeDetailDTO volumeDetail = VolumeDetailDTO.from(volume);
            NetAppVolumeInfoResponseDTO volumeDetailFromNetapp = netAppVolumeService.getVolumeDetail(backendHost, volume);
            // Size, available and used come from NetApp, not the database, and overwrite what
            // VolumeDetailDTO.from set.
            volumeDetail.setSize(volumeDetailFromNetapp.getSpace().getSize());
            volumeDetail.setAvailable(volumeDetailFromNetapp.getSpace().getAvailable());
            volumeDetail.setUsed(volumeDetailFromNetapp.getSpace().getUsed());
            return volumeDetail;
        }
        throw CustomInternalErrorException.builder().message("Internal error").build();
    }

    public VolumeDetailDTO create(UserInfoDTO userInfoDTO, VolumeCreateRequestDTO volumeCreateRequestDTO, String availabilityZoneName){
        // Stored on the request because getAvailableBackendHostId reads the zone from the DTO, not
        // from this parameter.
        volumeCreateRequestDTO.setAvailabilityZoneName(availabilityZoneName);

        List<String> shareNetworkIdList = new ArrayList<>();
        if(userInfoDTO.getNasUser().getShareNetworkList()!=null){
            shareNetworkIdList = userInfoDTO.getNasUser().getShareNetworkList().stream()
                    .filter(userShareNetwork -> availabilityZoneName.equals(userShareNetwork.getAvailabilityZone().getAvailabilityZoneName()))
                    .map(ShareNetwork::getId)
                    .collect(Collectors.toList());
        }
        // A network the caller does not own, or one in another zone, is refused as not found
        // before anything is saved.
        if(!shareNetworkIdList.contains(volumeCreateRequestDTO.getShareNetworkId())){
            throw CustomNotFoundException.builder().message(String.format("share network %s is not found", volumeCreateRequestDTO.getShareNetworkId())).build();
        }

        ShareNetwork shareNetwork = shareNetworkService.findById(volumeCreateRequestDTO.getShareNetworkId());

        Volume volume = Volume.of(volumeCreateRequestDTO);
        shareNetwork.ipIsInSubnet(volumeCreateRequestDTO.getEndIp());
        shareNetwork.ipIsInSubnet(volumeCreateRequestDTO.getStartIp());
        // reuse a backend host that already has a vserver on this share network, otherwise pick a new one
        String backendHostId = getBackendHostIdIfHasValidVserver(shareNetwork, volumeCreateRequestDTO)
                .orElseGet(() -> getAvailableBackendHostId(volumeCreateRequestDTO));
        // saved only once the request is known good, so a refused request leaves no volume behind
        volumeRepository.save(volume);
        // The volume must be saved first because the async create reloads it by the request's
        // volume id. The call returns at once, so the response shows the volume as just saved,
        // before any server or NetApp work. If that work fails, the callback deletes the volume
        // through the proxied async delete with rollback set to true.
        volumeAsyncService.create(shareNetwork, volumeCreateRequestDTO, backendHostId)
                .exceptionally(error -> {
                    volumeAsyncService.delete(volume.getId(), true);
                    return null;
                });
        return VolumeDetailDTO.from(volume);
    }

    /**
     * Checks the share network's existing servers in list order and returns the first backend host
     * whose disk type matches and which has an aggregate for sizeGiga. An empty list or no match
     * returns empty, so create falls back to getAvailableBackendHostId. Each server costs one
     * backend host lookup and one NetApp query.
     */
    private Optional<String> getBackendHostIdIfHasValidVserver(ShareNetwork shareNetwork, VolumeCreateRequestDTO volumeCreateRequestDTO){
        for(VolumeServer volumeServer : shareNetwork.getVolumeServerList()){
            BackendHost backendHost = backendHostService.findById(volumeServer.getBackendHostId());
            if(backendHost.diskTypeIs(volumeCreateRequestDTO.getNasDiskType()) && netAppBackendHostService.getAvailableAggregateFromBackendHost(backendHost, volumeCreateRequestDTO.getSizeGiga()).isPresent()){
                return Optional.of(backendHost.getId());
            }

        }
        return Optional.empty();
    }

    /**
     * Candidates are the zone's hosts of the requested disk type, in the order
     * getBackendHostByDiskTypeAndZoneShuffle returns. If none has room, create ends with a bad
     * request before the volume is saved.
     */
    private String getAvailableBackendHostId(VolumeCreateRequestDTO volumeCreateRequestDTO){
        AvailabilityZone availabilityZone = availabilityZoneService.findByName(volumeCreateRequestDTO.getAvailabilityZoneName());

        List<BackendHost> backendHosts = backendHostService.getBackendHostByDiskTypeAndZoneShuffle(volumeCreateRequestDTO.getNasDiskType(), availabilityZone);

        BackendHost backendHost = netAppBackendHostService.getAvailableBackendHost(backendHosts, volumeCreateRequestDTO.getSizeGiga())
                .orElseThrow(()->CustomBadRequestException.builder().message("사용 가능한 BackendHost가 없습니다").build());

        return backendHost.getId();
    }

    /**
     * No explicit save: the volume loaded inside this transaction is managed, so the status change
     * is flushed at commit.
     */
    @Transactional
    public void activeVolume(String volumeId){
        Volume volume = findById(volumeId);
        volume.changeVolumeStatusToActive();
    }

    public void delete(String volumeId, UserInfoDTO userInfoDTO, String availabilityZoneName){
        List<String> shareNetworkIdList = new ArrayList<>();
        if(userInfoDTO.getNasUser().getShareNetworkList() != null){
            shareNetworkIdList = userInfoDTO.getNasUser().getShareNetworkList().stream()
                    .filter(shareNetwork -> availabilityZoneName.equals(shareNetwork.getAvailabilityZone().getAvailabilityZoneName()))
                    .map(ShareNetwork::getId)
                    .collect(Collectors.toList());
        }
        // Only an ACTIVE or ERROR volume on the caller's networks can be deleted; any other status
        // is reported as missing.
        Volume volume = volumeQueryRepository.getAllByShareNetwork(shareNetworkIdList).stream()
                .filter(v->volumeId.equals(v.getId()))
                .filter(v->v.getVolumeStatus().equals(VolumeStatus.ACTIVE) || v.getVolumeStatus().equals(VolumeStatus.ERROR))
                .findAny().orElseThrow(()->CustomBadRequestException.builder().message(String.format("There's no ACTIVE or Error volume, id %s", volumeId)).build());
        // Checked before detaching, so a refused delete leaves the status unchanged.
        if(!volume.getVolumeSnapshotList().isEmpty()){
            throw CustomBadRequestException.builder().message(String.format("delete snapshots on this volume before delete %s", volumeId)).build();
        }
        volume.detaching();

        // The detaching state is saved before the async delete starts.
        save(volume);
        volumeAsyncService.delete(volumeId);
    }
    public Volume save (Volume volume){
        return volumeRepository.save(volume);
    }

    public VolumeDetailDTO patch(UserInfoDTO userInfoDTO, String availabilityZoneName, String volumeId, VolumePatchDTO volumePatchDTO) {
        List<String> shareNetworkIdList = new ArrayList<>();
        if(userInfoDTO.getNasUser().getShareNetworkList()!=null){
            shareNetworkIdList = userInfoDTO.getNasUser().getShareNetworkList().stream()
                    .filter(shareNetwork -> availabilityZoneName.equals(shareNetwork.getAvailabilityZone().getAvailabilityZoneName()))
                    .map(ShareNetwork::getId)
                    .collect(Collectors.toList());
        }
        // Only ACTIVE volumes can be patched. Rename and resize are saved separately, so a failed
        // resize keeps a rename that was already saved.
        Volume volume = volumeQueryRepository.getAllByShareNetwork(shareNetworkIdList).stream()
                .filter(v -> volumeId.equals(v.getId()))
                .filter(v -> v.getVolumeStatus().equals(VolumeStatus.ACTIVE))
                .findAny().orElseThrow(()->CustomBadRequestException.builder().message(String.format("There's no ACTIVE volume, id %s", volumeId)).build());
        if(volumePatchDTO.getVolumeName() != null){
            volume.setUserVolumeName(volumePatchDTO.getVolumeName());
            volumeRepository.save(volume);
        }
        // A size of 0 leaves the size unchanged.
        if(volumePatchDTO.getVolumeSizeToChange() != 0){
            BackendHost backendHost = backendHostRepository.findById(volume.getVolumeServer().getBackendHostId()).orElseThrow(()->CustomInternalErrorException.builder().build());
            BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
            NetAppVolumeInfoResponseDTO volumeDetailFromNetapp = netAppVolumeService.getVolumeDetail(backendHost, volume);
            // NetApp's used space, converted to GB, must be strictly below the new size. With 12
            // GB used, a size of 12 is refused and 13 is accepted. Shrinking is allowed while the
            // size stays above usage.
            if(NumberParseHelper.byteParser(volumeDetailFromNetapp.getSpace().getUsed(), VolumeUnit.GB) >= volumePatchDTO.getVolumeSizeToChange()){
                throw CustomBadRequestException.builder().message("volume size not acceptable").build();
            }
            netAppVolumeService.resize(volume.getNetappVolumeName(),
                    volume.getVolumeServer().getVolumeServerName(),
                    volumePatchDTO.getVolumeSizeToChange(),
                    backendHostDTO);
            // Changed only after the NetApp resize returns; if the resize throws, the stored size
            // stays as it was.
            volume.setVolumeSize(volumePatchDTO.getVolumeSizeToChange());
            volumeRepository.save(volume);
        }
        return VolumeDetailDTO.from(volume);
    }
}
