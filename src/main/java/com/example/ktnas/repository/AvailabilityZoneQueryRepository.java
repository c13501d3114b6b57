/*
 * Builds a page of availability zone list DTOs. One query loads the zone entities for the
 * requested window, and each zone becomes a DTO holding its id, name and the ids of its share
 * networks. A second query counts all zones so the page knows its total.
 */
package com.example.ktnas.repository;

import static com.example.ktnas.domain.QAvailabilityZone.availabilityZone;

import com.example.ktnas.domain.AvailabilityZone;
import com.example.ktnas.dto.self.response.availabilityzone.get.AvailabilityZoneListResponseDTO;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class AvailabilityZoneQueryRepository {
    private final JPAQueryFactory queryFactory;

    /**
     * Offset and limit come from the Pageable, so page 2 of size 20 reads rows 40 to 59.
     */
    public Page<AvailabilityZoneListResponseDTO> getAll(Pageable pageable) {
        List<AvailabilityZone> availabilityZones = queryFactory
                .selectFrom(availabilityZone)
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .fetch();

        // getShareNetworkList is read for every zone on the page while mapping, so each zone's
        // share networks are pulled during this step.
        List<AvailabilityZoneListResponseDTO> contents = availabilityZones.stream().map(
                (a) -> new AvailabilityZoneListResponseDTO(
                        a.getId(),
                        a.getAvailabilityZoneName(),
                        a.getShareNetworkList().stream().map((s) -> s.getId())
                                .collect(Collectors.toList())
                )
        ).collect(Collectors.toList());

        long count = queryFactory
                .select(availabilityZone.count())
                .from(availabilityZone)
                .fetchOne();

        return new PageImpl(contents, pageable, count);
    }
}
