/*
 * Lists volume snapshots that belong to given share networks, paged as SnapshotListDTO or unpaged
 * as entities. The filter is built from nested lookups that each end in fetch(). The innermost
 * collects volume server ids for the share networks, the next collects volume ids for those
 * servers, and the outer query keeps snapshots whose volume id is in that list. The innermost runs
 * first, and each result list is passed as values into the IN of the query around it.
 */
package com.example.ktnas.repository;

import static com.example.ktnas.domain.QShareNetwork.shareNetwork;
import static com.example.ktnas.domain.QVolume.volume;
import static com.example.ktnas.domain.QVolumeServer.volumeServer;
import static com.example.ktnas.domain.QVolumeSnapshot.volumeSnapshot;

import com.example.ktnas.domain.VolumeSnapshot;
import com.example.ktnas.dto.self.response.snapshot.get.SnapshotListDTO;
import com.querydsl.core.types.Projections;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class VolumeSnapshotQueryRepository {

	private final JPAQueryFactory queryFactory;
	/**
	 * The projection aliases the snapshot's volume id as volumeId; offset and limit come from the
	 * Pageable.
	 */
	public Page<SnapshotListDTO> getAllByShareNetwork(List<String> shareNetworkIdList, Pageable pageable){
		List<SnapshotListDTO> contents = queryFactory
			.select(Projections.fields(SnapshotListDTO.class
				, volumeSnapshot.id
				, volumeSnapshot.userSnapshotName
				, volumeSnapshot.snapshotNetappName
				, volumeSnapshot.volume.id.as("volumeId")
			))
			.from(volumeSnapshot)
			.where(
				volume.id.in(queryFactory
					.select(volume.id)
					.from(volume)
					.where(
						volumeServer.id.in(queryFactory
							.select(volumeServer.id)
							.from(volumeServer)
							.where(shareNetwork.id.in(shareNetworkIdList))
							.fetch()
						)
					)
					.fetch()
				)
			)
			.offset(pageable.getOffset())
			.limit(pageable.getPageSize())
			.fetch();

		// The count repeats the whole nested lookup, so the id queries run twice per page request;
		// the total feeds PageImpl.
		long count = queryFactory
			.select(volumeSnapshot.count())
			.from(volumeSnapshot)
			.where(
				volume.id.in(queryFactory
					.select(volume.id)
					.from(volume)
					.where(
						volumeServer.id.in(queryFactory
							.select(volumeServer.id)
							.from(volumeServer)
							.where(shareNetwork.id.in(shareNetworkIdList))
							.fetch()
						)
					)
					.fetch()
				)
			)
			.fetchOne();

		return new PageImpl<>(contents, pageable, count);
	}
	/**
	 * Unpaged variant with the same nested filter, returning full snapshot entities.
	 */
	public List<VolumeSnapshot> getAllByShareNetwork(List<String> shareNetworkIdList){
		return queryFactory
			.selectFrom(volumeSnapshot)
			.where(
				volume.id.in(queryFactory
					.select(volume.id)
					.from(volume)
					.where(
						volumeServer.id.in(queryFactory
							.select(volumeServer.id)
							.from(volumeServer)
							.where(shareNetwork.id.in(shareNetworkIdList))
							.fetch()
						)
					)
					.fetch()
				)
			)
			.fetch();
	}
}
