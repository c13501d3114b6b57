/*
 * Spring Data repository for backend hosts keyed by string id.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.AvailabilityZone;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.enums.Deleted;
import com.example.ktnas.enums.NasDiskType;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BackendHostRepository extends JpaRepository<BackendHost, String> {

    @Override
    Optional<BackendHost> findById(String backEndHostId);

    /**
     * Derived from the method name: a host is returned only when its deleteYn, availability zone
     * and NAS disk type all equal the arguments.
     */
    List<BackendHost> findAllByDeleteYnAndAvailabilityZoneAndNasDiskType(Deleted deleted,
                                                                         AvailabilityZone availabilityZone,
                                                                         NasDiskType nasDiskType);


}
