/*
 * Spring Data repository with standard persistence operations for VolumeSnapshot entities keyed by
 * String ids.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.VolumeSnapshot;

import org.springframework.data.jpa.repository.JpaRepository;

public interface VolumeSnapshotRepository extends JpaRepository<VolumeSnapshot, String> {
}
