/*
 * Spring Data repository for availability zones keyed by string id. It adds a lookup by zone name
 * that yields an empty Optional when no zone matches.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.AvailabilityZone;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AvailabilityZoneRepository extends JpaRepository<AvailabilityZone, String> {
    Optional<AvailabilityZone> findByAvailabilityZoneName(String availabilityZoneName);

    @Override
    Optional<AvailabilityZone> findById(String availabilityZoneId);
}
