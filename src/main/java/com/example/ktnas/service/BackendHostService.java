/*
 * Registers backend storage hosts under an availability zone named in the request. It soft-deletes
 * a host only when no volume server refers to it, lists hosts by page and shows one host. It also
 * hands out a randomly ordered list of live hosts for a given disk type and zone. Failures during
 * creation are written to ErrorLogRepository and then rethrown. Volume servers are checked through
 * VolumeServerRepository by backend host id, so this service never loads them through the host
 * entity.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.AvailabilityZone;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ErrorLog;
import com.example.ktnas.dto.self.request.backendhost.post.BackendHostPostRequestDTO;
import com.example.ktnas.dto.self.response.backendhost.get.BackendHostDetailResponseDTO;
import com.example.ktnas.dto.self.response.backendhost.get.BackendHostListResponseDTO;
import com.example.ktnas.dto.self.response.backendhost.post.BackendHostPostResponseDTO;
import com.example.ktnas.enums.Deleted;
import com.example.ktnas.enums.NasDiskType;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.exception.CustomNotFoundException;
import com.example.ktnas.repository.AvailabilityZoneRepository;
import com.example.ktnas.repository.BackendHostQueryRepository;
import com.example.ktnas.repository.BackendHostRepository;
import com.example.ktnas.repository.ErrorLogRepository;
import com.example.ktnas.repository.VolumeServerRepository;

import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class BackendHostService {

    private final BackendHostRepository backendHostRepository;

    private final AvailabilityZoneRepository availabilityZoneRepository;

    private final ErrorLogRepository errorLogRepository;

    private final BackendHostQueryRepository backendHostQueryRepository;

    private final VolumeServerRepository volumeServerRepository;

    public BackendHostPostResponseDTO createBackendHost(BackendHostPostRequestDTO backendHostPostRequestDTO) {
        // The try covers both the zone lookup and the save. Any RuntimeException, including the
        // bad request for an unknown zone, is recorded before it propagates.
        try {
            // The request names the zone by its name, not its id. An unknown name is rejected
            // before the host is built.
            AvailabilityZone availabilityZone = availabilityZoneRepository.findByAvailabilityZoneName(backendHostPostRequestDTO.getAvailabilityZone())
                    .orElseThrow(() -> CustomBadRequestException.builder()
                            .message(String.format("availavility zone %s doesn't exist", backendHostPostRequestDTO.getAvailabilityZone()))
                            .build());

            // Every field, including the API and CLI credentials, is copied from the request
            // unchanged.
            BackendHost backendHost = BackendHost.builder()
                    .backendIp(backendHostPostRequestDTO.getBackendIp())
                    .apiAccountId(backendHostPostRequestDTO.getApiAccountId())
                    .apiPassword(backendHostPostRequestDTO.getApiPassword())
                    .availabilityZone(availabilityZone)
                    .hostName(backendHostPostRequestDTO.getHostName())
                    .cliAccountId(backendHostPostRequestDTO.getCliAccountId())
                    .cliPassword(backendHostPostRequestDTO.getCliPassword())
                    .nasDiskType(backendHostPostRequestDTO.getNasDiskType())
                    .portName(backendHostPostRequestDTO.getPortName())
                    .build();

            backendHostRepository.save(backendHost);

            return BackendHostPostResponseDTO.builder()
                    .backendHostId(backendHost.getId())
                    .build();
        } catch (RuntimeException e) {
            // Only the exception message is stored. If this save itself throws, that exception
            // propagates instead of e.
            errorLogRepository.save(ErrorLog.builder()
                    .errorMessage(e.getMessage())
                    .build());
            // Rethrowing the same exception keeps the caller's error mapping exactly as it would
            // be without the logging.
            throw e;
        }
    }

    public ResponseEntity deleteBackendHost(String backendHostId) {

        BackendHost backendHost = backendHostRepository.findById(backendHostId)
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message(String.format("backend host id %s not found", backendHostId)).build());

        // A host that any volume server still references by id cannot be removed, so volume
        // servers are never left pointing at a deleted host.
        if (!volumeServerRepository.findByBackendHostId(backendHostId).isEmpty())
            throw CustomBadRequestException.builder()
                    .message(String.format("backend host %s has volume servers", backendHostId)).build();


        // This is a soft delete: the entity is marked and saved again rather than removed. Hosts
        // marked this way drop out of getBackendHostByDiskTypeAndZoneShuffle, which asks only for
        // Deleted.N.
        backendHost.delete();
        backendHostRepository.save(backendHost);
        return ResponseEntity.ok(null);
    }

    public Page<BackendHostListResponseDTO> getBackendHost(Pageable pageable) {
        // Paging and mapping to list DTOs are done by the query repository.
        return backendHostQueryRepository.getAll(pageable);
    }

    public BackendHostDetailResponseDTO detailBackendHost(String backendHostId) {

        BackendHost backendHost = backendHostRepository.findById(backendHostId)
                .orElseThrow(() -> CustomNotFoundException.builder()
                        .message(String.format("Backend Host Id %s not found", backendHostId))
                        .build());
        return BackendHostDetailResponseDTO.from(backendHost);
    }

    public List<BackendHost> getBackendHostByDiskTypeAndZoneShuffle(NasDiskType nasDiskType, AvailabilityZone availabilityZone) {
        // Only hosts that are not deleted, that are in the given zone and that have the given disk
        // type are candidates.
        List<BackendHost> backendHosts = backendHostRepository.findAllByDeleteYnAndAvailabilityZoneAndNasDiskType(Deleted.N, availabilityZone, nasDiskType);
        // The list returned by the repository is shuffled in place. Taking hosts in list order
        // therefore gives a different host order on each call. An empty list is returned as it is.
        Collections.shuffle(backendHosts);
        return backendHosts;
    }

    /**
     * This lookup is for other services and returns the entity. A missing id gives
     * CustomNotFoundException with a fixed message.
     */
    public BackendHost findById(String id) {
        return backendHostRepository.findById(id)
                .orElseThrow(() -> CustomNotFoundException.builder()
                        .message("BackendHost를 찾을수 없습니다").build());
    }
}
