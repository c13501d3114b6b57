/*
 * Read-side queries over volumes: two paged listings scoped to share networks, an unpaged listing,
 * and lookups of a volume's share network id and backend host id. Each paged method runs a content
 * query with the offset and limit taken from the Pageable and a count query with the same filter.
 * It wraps both results in a PageImpl, so callers get the page rows and the total.
 */
package com.example.ktnas.repository;

import static com.example.ktnas.domain.QShareNetwork.shareNetwork;
import static com.example.ktnas.domain.QVolume.volume;
import static com.example.ktnas.domain.QVolumeServer.volumeServer;

import com.example.ktnas.domain.Volume;
import com.example.ktnas.dto.self.response.volume.get.VolumeListDTO;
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
public class VolumeQueryRepository {

	private final JPAQueryFactory queryFactory;
	/**
	 * Rows are projected field by field into VolumeListDTO, with the share network id reached
	 * through the volume server and aliased to shareNetworkId. The inner query ends in fetch(), so
	 * it runs first as a separate query and its id list is passed into the IN.
	 */
	public Page<VolumeListDTO> getAllByShareNetwork(List<String> shareNetworkIdList, Pageable pageable){
		List<VolumeListDTO> contents = queryFactory
			.select(Projections.fields(VolumeListDTO.class
				, volume.id
				, volume.userVolumeName
				, volume.nasProtocolType
				, volume.volumeSize
				, volume.volumeStatus
				, volume.mountPath
				, volume.diskType
				,volume.usagePlanType
				, volume.volumeServer.shareNetwork.id.as("shareNetworkId")
			))
			.from(volume)
			.where(
				volumeServer.id.in(queryFactory
					.select(volumeServer.id)
					.from(volumeServer)
					.where(shareNetwork.id.in(shareNetworkIdList))
					.fetch()
				)
			)
			.offset(pageable.getOffset())
			.limit(pageable.getPageSize())
			.fetch();

		// The count uses the same filter without paging, so the total covers every matching row;
		// for page index 2 with size 20, the content query uses offset 40 and limit 20.
		long count = queryFactory
			.select(volume.count())
			.from(volume)
			.where(
				volumeServer.id.in(queryFactory
					.select(volumeServer.id)
					.from(volumeServer)
					.where(shareNetwork.id.in(shareNetworkIdList))
					.fetch()
				)
			)
			.fetchOne();

		return new PageImpl<>(contents, pageable, count);
	}

	/**
	 * Overload with the parameters swapped; it filters on the volume's own shareNetworkId column,
	 * so no volume server lookup runs.
	 */
	public Page<VolumeListDTO> getAllByShareNetwork(Pageable pageable, List<String> shareNetworkList) {
		List<VolumeListDTO> contents = queryFactory
				.select(Projections.fields(VolumeListDTO.class
						, volume.id
						, volume.userVolumeName
						, volume.nasProtocolType
						, volume.volumeSize
						, volume.volumeStatus
						, volume.mountPath
						, volume.diskType
						,volume.usagePlanType
						, volume.shareNetworkId
				))
				.from(volume)
				.where(
						volume.shareNetworkId.in(shareNetworkList)
				)
				.offset(pageable.getOffset())
				.limit(pageable.getPageSize())
				.fetch();
		long count = queryFactory
				.select(volume.count())
				.from(volume)
				.where(
						volume.shareNetworkId.in(shareNetworkList)
				)
				.fetchOne();

		return new PageImpl<>(contents, pageable, count);
	}

	/**
	 * Unpaged entity list using the same shareNetworkId filter.
	 */
	public List<Volume> getAllByShareNetwork(List<String> shareNetworkIdList){
		return queryFactory
			.selectFrom(volume)
			.where(
				volume.shareNetworkId.in(shareNetworkIdList)
			)
			.fetch();
	}

	/**
	 * fetchOne returns null when no volume has this id.
	 */
	public String getShareNetworkId(String volumeId){
		return queryFactory
			.select(volume.shareNetworkId)
			.from(volume)
			.where(volume.id.eq(volumeId))
			.fetchOne();
	}

	/**
	 * Two single-row queries: the first reads the volume's volume server id and the second reads
	 * that server's backendHostId using that id.
	 */
	public String getBackendHostId(String volumeId) {
		String volumeServerId = queryFactory
			.select(volume.volumeServer.id)
			.from(volume)
			.where(volume.id.eq(volumeId))
			.fetchOne();

		return queryFactory
			.select(volumeServer.backendHostId)
			.from(volumeServer)
			.where(volumeServer.id.eq(volumeServerId))
			.fetchOne();
	}

}
