/*
 * Returns one page of backend host rows projected straight into list DTOs. A separate count of all
 * hosts gives PageImpl its total.
 */
package com.example.ktnas.repository;

import static com.example.ktnas.domain.QBackendHost.backendHost;

import com.example.ktnas.dto.self.response.backendhost.get.BackendHostListResponseDTO;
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
public class BackendHostQueryRepository {
    private final JPAQueryFactory queryFactory;

    public Page<BackendHostListResponseDTO> getAll(Pageable pageable) {
        // Projections.fields fills DTO fields whose names match each path's last segment, so the
        // zone name lands in a field called availabilityZoneName. The DTO must declare fields with
        // these names.
        List<BackendHostListResponseDTO> contents = queryFactory
                .select(Projections.fields(
                        BackendHostListResponseDTO.class,
                        backendHost.id,
                        backendHost.hostName,
                        backendHost.backendIp,
                        backendHost.cliAccountId,
                        backendHost.cliPassword,
                        backendHost.apiAccountId,
                        backendHost.apiPassword,
                        backendHost.nasDiskType,
                        backendHost.availabilityZone.availabilityZoneName
                ))
                .from(backendHost)
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .fetch();

        // The count query has no offset or limit, so it gives the total across all pages rather
        // than the size of this slice.
        long count = queryFactory
                .select(backendHost.count())
                .from(backendHost)
                .fetchOne();

        return new PageImpl(contents, pageable, count);
    }
}
