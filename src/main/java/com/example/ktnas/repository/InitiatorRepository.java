/*
 * Spring Data repository for initiators. Every derived lookup is scoped by user id, so
 * findByIdAndNasUserId finds nothing when the id belongs to another user.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.Initiator;
import com.example.ktnas.enums.LunOsType;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface InitiatorRepository extends JpaRepository<Initiator, String> {
    List<Initiator> findAllByNasUserId(String userId);

    Optional<Initiator> findByNasUserIdAndIqnAndLunOsType(String userId, String iqn, LunOsType lunOsType);

    Optional<Initiator> findByIdAndNasUserId(String id, String userId);
}
