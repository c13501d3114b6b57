/*
 * Spring Data repository for NasLif rows, with a derived lookup of those on one volume server
 * whose iscsiLif flag equals the argument.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.NasLif;
import com.example.ktnas.domain.VolumeServer;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NasLifRepository extends JpaRepository<NasLif, String> {
    List<NasLif> findAllByIscsiLifAndVolumeServer(boolean iscsiLif, VolumeServer volumeServer);
}
