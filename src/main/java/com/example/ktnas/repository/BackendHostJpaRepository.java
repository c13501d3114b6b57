/*
 * Lists backend hosts not marked deleted by asking for rows whose deleteYn equals Deleted.N. The
 * result is not paged, so every such host comes back in one list.
 */
package com.example.ktnas.repository;

import static com.example.ktnas.domain.QBackendHost.backendHost;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.enums.Deleted;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class BackendHostJpaRepository {
    private final Deleted NOT_DELETE = Deleted.N;
    private final JPAQueryFactory queryFactory;
    public List<BackendHost> getAvailableBackendHosts() {
        return queryFactory
                .selectFrom(backendHost)
                .where(backendHost.deleteYn.eq(NOT_DELETE))
                .fetch();
    }
}
