/*
 * Spring Data repository for Volume; its derived queries check whether a volume server has any
 * volume and list a server's volumes of one NAS protocol type.
 */
package com.example.ktnas.repository;

import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.enums.NasProtocolType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface VolumeRepository extends JpaRepository<Volume, String> {
	boolean existsByVolumeServer(VolumeServer volumeServer);
	List<Volume> findByVolumeServerIdAndNasProtocolType(String volumeServerId, NasProtocolType nasProtocolType);


}
