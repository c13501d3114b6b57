/*
 * Spring Data repository for VolumeServerSemaphore keyed by share network and backend host ids.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.VolumeServerSemaphore;

import org.springframework.data.jpa.repository.JpaRepository;

public interface VolumeServerSemaphoreRepository extends JpaRepository<VolumeServerSemaphore, String> {
    /**
     * The return type is not Optional, so no match gives null.
     */
    VolumeServerSemaphore findByShareNetworkIdAndBackendHostId(String shareNetworkId, String backendHostId);
    Boolean existsByShareNetworkIdAndBackendHostId(String shareNetworkId, String backendHostId);
}
