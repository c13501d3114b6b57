/*
 * Wraps VolumeServerRepository lookups. The find methods throw CustomNotFoundException when
 * nothing matches, and the check methods pass on the repository's existence flag.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.exception.CustomNotFoundException;
import com.example.ktnas.repository.VolumeServerRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class VolumeServerService {
    private final VolumeServerRepository volumeServerRepository;

    public VolumeServer findById(String id){
        return volumeServerRepository.findById(id)
                .orElseThrow(()-> CustomNotFoundException.builder().message("VolumeServer를 찾을 수 없습니다").build());
    }

    /**
     * The server name is matched only within one backend host, so the same name on another host
     * does not count.
     */
    public boolean checkExistByBackendHostAndVserverName(String backendHostId, String vserverName){
        return volumeServerRepository.existsByBackendHostIdAndVolumeServerName(backendHostId, vserverName);
    }

    public boolean checkExistByBackendHostAndShareNetwork(String backendHostId, ShareNetwork shareNetwork){
        return volumeServerRepository.existsByBackendHostIdAndShareNetwork(backendHostId, shareNetwork);
    }

    /**
     * Absence is an error here, while VolumeAsyncService.create saves a new VolumeServer when this
     * pair has none.
     */
    public VolumeServer findByShareNetworkAndBackendHostId(ShareNetwork shareNetwork, String backendHostId){
        return volumeServerRepository.findByShareNetworkAndBackendHostId(shareNetwork, backendHostId)
                .orElseThrow(()-> CustomNotFoundException.builder().message("VolumeServer를 찾을 수 없습니다").build());
    }
}
