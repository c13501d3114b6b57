/*
 * Spring Data repository for error log entities keyed by string id.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.ErrorLog;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ErrorLogRepository extends JpaRepository<ErrorLog, String> {
}
