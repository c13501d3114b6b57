/*
 * Spring Data repository for NAS users keyed by string id, plus a lookup by project id.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.NasUser;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NasUserRepository extends JpaRepository<NasUser, String> {
    Optional<NasUser> findByProjectId(String projectId);
}
