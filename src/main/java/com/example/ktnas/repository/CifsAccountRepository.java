/*
 * Spring Data repository for CIFS accounts keyed by string id, with a derived lookup of the
 * accounts tied to one share network.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.CifsAccount;
import com.example.ktnas.domain.ShareNetwork;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CifsAccountRepository extends JpaRepository<CifsAccount, String> {
    Optional<List<CifsAccount>> findByShareNetwork(ShareNetwork shareNetwork);
}
