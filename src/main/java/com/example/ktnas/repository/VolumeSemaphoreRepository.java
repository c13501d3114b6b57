/*
 * Spring Data repository for VolumeSemaphore rows keyed by share network, backend host and volume;
 * the lookup gives an empty Optional when no row matches.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.VolumeSemaphore;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface VolumeSemaphoreRepository extends JpaRepository<VolumeSemaphore, String> {
    Optional<VolumeSemaphore> findByShareNetworkIdAndBackendHostIdAndVolumeId(String shareNetworkId, String backendHostId, String volumeId);
    Boolean existsByShareNetworkIdAndBackendHostId(String shareNetworkId, String backendHostId);
}
