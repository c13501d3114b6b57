/*
 * Spring Data repository for VolumeServer; derived queries look servers up by name and backend
 * host id, by share network, or by both, and the exists checks use the same keys without loading
 * rows.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface VolumeServerRepository extends JpaRepository<VolumeServer, String> {
  /**
   * Empty Optional when the host has no server with this name.
   */
  Optional<VolumeServer> findByVolumeServerNameAndBackendHostId(String volumeServerName,String backendHostId);
  boolean existsByBackendHostIdAndVolumeServerName(String backendHostId, String volumeServerName);
  boolean existsByShareNetwork(ShareNetwork shareNetwork);

  boolean existsByBackendHostIdAndShareNetwork(String backendHostId,ShareNetwork shareNetwork);

  List<VolumeServer> findAllByShareNetwork(ShareNetwork shareNetwork);
  List<VolumeServer> findByBackendHostId(String backendHostId);

  Optional<VolumeServer> findByShareNetworkAndBackendHostId(ShareNetwork shareNetwork, String backendHostId);

}
