/*
 * Spring Data repository with standard persistence operations for ErrorLog entities keyed by
 * String ids.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.ErrorLog;

import org.springframework.data.jpa.repository.JpaRepository;

public interface VolumeCreatingErrorLogRepository extends JpaRepository<ErrorLog, String> {


}
