/*
 * Manages availability zone records: it creates a zone after checking that its name is unused,
 * soft-deletes a zone that has no share networks, lists zones by page, shows one zone, and looks
 * zones up by id or name for other services. Writes and single lookups go through
 * AvailabilityZoneRepository, while the paged list comes from AvailabilityZoneQueryRepository. An
 * id that is not found gives CustomNotFoundException in the lookups but CustomBadRequestException
 * in delete.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.AvailabilityZone;
import com.example.ktnas.dto.self.request.availabilityzone.post.AvailabilityZonePostRequestDTO;
import com.example.ktnas.dto.self.response.availabilityzone.get.AvailabilityZoneDetailResponseDTO;
import com.example.ktnas.dto.self.response.availabilityzone.get.AvailabilityZoneListResponseDTO;
import com.example.ktnas.dto.self.response.availabilityzone.post.AvailabilityZonePostResponseDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.exception.CustomNotFoundException;
import com.example.ktnas.repository.AvailabilityZoneQueryRepository;
import com.example.ktnas.repository.AvailabilityZoneRepository;

import lombok.RequiredArgsConstructor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AvailabilityZoneService {

    private final AvailabilityZoneRepository availabilityZoneRepository;

    private final AvailabilityZoneQueryRepository availabilityZoneQueryRepository;

    public AvailabilityZonePostResponseDTO createAvailabilityZone(AvailabilityZonePostRequestDTO availabilityZonePostRequestDTO) {

        // Names must be unique, so a name that the repository already finds is rejected with a bad
        // request before anything is built or saved.
        if (availabilityZoneRepository.findByAvailabilityZoneName(availabilityZonePostRequestDTO.getAvailabilityZoneName()).isPresent())
            throw CustomBadRequestException.builder()
                    .message(String.format("availability zone %s is already exist", availabilityZonePostRequestDTO.getAvailabilityZoneName()))
                    .build();

        AvailabilityZone availabilityZone = AvailabilityZone.builder()
                .availabilityZoneName(availabilityZonePostRequestDTO.getAvailabilityZoneName())
                .build();

        availabilityZoneRepository.save(availabilityZone);

        // The id is read from the entity instance handed to save, not from save's return value.
        return AvailabilityZonePostResponseDTO.builder()
                .availabilityZoneId(availabilityZone.getId())
                .build();
    }

    public ResponseEntity deleteAvailabilityZone(String availabilityZoneId) {

        AvailabilityZone availabilityZone = availabilityZoneRepository.findById(availabilityZoneId)
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message(String.format("availability zone %s is not exsit", availabilityZoneId))
                        .build());
        // A zone that still has any share network attached cannot be removed. A zone with exactly
        // one share network is already refused.
        if (availabilityZone.getShareNetworkList().size() > 0)
            throw CustomBadRequestException.builder()
                    .message(String.format("availabilitzy zone %s has share networks", availabilityZoneId))
                    .build();


        // delete() changes the entity's state and save persists that change. The repository's own
        // delete is not called, so the row stays in the store.
        availabilityZone.delete();
        availabilityZoneRepository.save(availabilityZone);

        // Success is an HTTP 200 with an empty body.
        return ResponseEntity.ok(null);
    }

    public Page<AvailabilityZoneListResponseDTO> getAvailabilityZone(Pageable pageable) {

        // Paging, filtering and mapping to list DTOs all happen inside the query repository.
        return availabilityZoneQueryRepository.getAll(pageable);

    }

    public AvailabilityZoneDetailResponseDTO detailAvailabilityZone(String availabilityZoneId) {
        AvailabilityZone availabilityZone = availabilityZoneRepository.findById(availabilityZoneId)
                .orElseThrow(() -> CustomNotFoundException.builder()
                        .message(String.format("availability zone %s is not found", availabilityZoneId))
                        .build());
        return AvailabilityZoneDetailResponseDTO.from(availabilityZone);
    }

    /**
     * This lookup is for other services. It returns the entity itself, not a DTO, and throws
     * not-found with a fixed message.
     */
    public AvailabilityZone findById(String id) {
        return availabilityZoneRepository.findById(id).orElseThrow(() -> CustomNotFoundException.builder()
                .message("availability zone을 확인할수 없습니다.").build());
    }

    /**
     * Matches on the exact zone name and throws not-found when no zone has that name.
     */
    public AvailabilityZone findByName(String name) {
        return availabilityZoneRepository.findByAvailabilityZoneName(name).orElseThrow(() -> CustomNotFoundException.builder()
                .message("availability zone을 확인할수 없습니다.").build());
    }
}
