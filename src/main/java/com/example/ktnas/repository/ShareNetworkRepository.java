/*
 * Spring Data repository for share networks. Its lookups filter by availability zone, owning NAS
 * user and id, and the zone-and-user listing is paged.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.AvailabilityZone;
import com.example.ktnas.domain.NasUser;
import com.example.ktnas.domain.ShareNetwork;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ShareNetworkRepository extends JpaRepository<ShareNetwork, String> {

    /**
     * The entity graph loads the availabilityZone association in the same query as the share
     * network, so callers can read the zone without a further fetch.
     */
    @Override
    @EntityGraph(attributePaths = {"availabilityZone"})
    Optional<ShareNetwork> findById(String id);
    Page<ShareNetwork> findAllByAvailabilityZoneAndNasUser(AvailabilityZone availabilityZone, NasUser nasUser, Pageable pageable);

    List<ShareNetwork> findAllByNasUser(NasUser nasUser);
    Optional<ShareNetwork> findByNasUserAndId(Optional<NasUser> nasUser, String shareNetworkId);

    /**
     * The same entity graph applies here, so the zone comes back already loaded with the match.
     */
    @EntityGraph(attributePaths={"availabilityZone"})
    Optional<ShareNetwork> findByIdAndAvailabilityZone(String id, Optional<AvailabilityZone> availabilityZone);

    Optional<ShareNetwork> findByNasUserAndIdAndAvailabilityZone(NasUser nasUser, String id, AvailabilityZone availabilityZone);
}
