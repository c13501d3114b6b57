/*
 * Returns one page of storage machine rows projected into list DTOs carrying id, name, storage
 * version, inner process version and memo. A count of all rows serves as the page total.
 */
package com.example.ktnas.repository;

import static com.example.ktnas.domain.QStorageMachineInfo.storageMachineInfo;

import com.example.ktnas.dto.self.response.storage.get.StorageMachineListResponseDTO;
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
public class StorageMachineInfoQueryRepository {
    private final JPAQueryFactory queryFactory;

    public Page<StorageMachineListResponseDTO> getAll(Pageable pageable) {
        // Offset and limit from the Pageable select the slice, so page 0 of size 50 reads the
        // first 50 rows.
        List<StorageMachineListResponseDTO> contents = queryFactory
                .select(Projections.fields(
                        StorageMachineListResponseDTO.class,
                        storageMachineInfo.id,
                        storageMachineInfo.storageName,
                        storageMachineInfo.storageVersion,
                        storageMachineInfo.innerProcessVersion,
                        storageMachineInfo.memo
                ))
                .from(storageMachineInfo)
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .fetch();

        // Counted without offset or limit, so the total covers every row, and PageImpl uses it to
        // work out the number of pages.
        long count = queryFactory
                .select(storageMachineInfo.count())
                .from(storageMachineInfo)
                .fetchOne();

        return new PageImpl(contents, pageable, count);
    }
}
