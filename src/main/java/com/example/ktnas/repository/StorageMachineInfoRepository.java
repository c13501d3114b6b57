/*
 * Spring Data repository giving the standard JPA operations for storage machine records keyed by
 * string id.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.StorageMachineInfo;

import org.springframework.data.jpa.repository.JpaRepository;

public interface StorageMachineInfoRepository extends JpaRepository<StorageMachineInfo, String> {
}
