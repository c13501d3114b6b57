/*
 * Looks up CIFS accounts by a list of share network ids, by a single share network id, or by
 * availability zone name plus user. Each lookup except the single-id one first runs an inner query
 * with its own fetch(). That fetch() executes at once and hands its list of ids to the outer in()
 * condition, so one call issues several round trips. The paged variant also runs a count with the
 * same condition to give PageImpl its total.
 */
package com.example.ktnas.repository;

import static com.example.ktnas.domain.QAvailabilityZone.availabilityZone;
import static com.example.ktnas.domain.QCifsAccount.cifsAccount;
import static com.example.ktnas.domain.QShareNetwork.shareNetwork;

import com.example.ktnas.domain.CifsAccount;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.response.cifsaccount.get.CifsAccountListResponseDTO;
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
public class CifsAccountQueryRepository {
    private final JPAQueryFactory queryFactory;

    public Page<CifsAccountListResponseDTO> getAllByShareNetwork(List<String> shareNetworkIdList, Pageable pageable) {
        // The inner query returns those ids from shareNetworkIdList that exist as share network
        // rows. The alias renames the share network id to shareNetworkId, so Projections.fields
        // sets that DTO field instead of one named id.
        List<CifsAccountListResponseDTO> contents = queryFactory
                .select(Projections.fields(
                        CifsAccountListResponseDTO.class,
                        cifsAccount.id,
                        cifsAccount.accountName,
                        cifsAccount.password,
                        cifsAccount.shareNetwork.id.as("shareNetworkId")
                ))
                .from(cifsAccount)
                .where(shareNetwork.id.in(
                        queryFactory
                                .select(shareNetwork.id)
                                .from(shareNetwork)
                                .where(shareNetwork.id.in(shareNetworkIdList))
                                .fetch()
                ))
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .fetch();

        // The count repeats the contents query's condition without offset or limit, so page 3 of
        // size 10 reports the full number of matches, not at most 10.
        long count = queryFactory
                .select(cifsAccount.count())
                .from(cifsAccount)
                .where(shareNetwork.id.in(
                        queryFactory
                                .select(shareNetwork.id)
                                .from(shareNetwork)
                                .where(shareNetwork.id.in(shareNetworkIdList))
                                .fetch()
                        ))
                .fetchOne();

        return new PageImpl<>(contents, pageable, count);
    }
    /**
     * Uses the same condition as the paged variant but returns full entities with no paging.
     */
    public List<CifsAccount> getAllByShareNetwork(List<String> shareNetworkIdList) {
        return queryFactory
                .selectFrom(cifsAccount)
                .where(shareNetwork.id.in(
                        queryFactory
                                .select(shareNetwork.id)
                                .from(shareNetwork)
                                .where(shareNetwork.id.in(shareNetworkIdList))
                                .fetch()
                ))
                .fetch();
    }

    /**
     * Single-id form: the condition tests shareNetwork.id against just the given id, with no inner
     * query.
     */
    public List<CifsAccount> getAllByShareNetwork(String shareNetworkId) {
        return queryFactory
                .selectFrom(cifsAccount)
                .where(shareNetwork.id.in(shareNetworkId))
                .fetch();
    }

    /**
     * Two nested inner queries run innermost first. The first finds zone ids whose name equals
     * availabilityZoneName. The second finds share network ids in those zones that also belong to
     * the user from userInfoDTO; where() joins those two conditions with and. The resulting ids
     * then filter the accounts.
     */
    public List<CifsAccount> getAllByAvailabilityZone(String availabilityZoneName, UserInfoDTO userInfoDTO) {
        return queryFactory
                .selectFrom(cifsAccount)
                .where(shareNetwork.id.in(
                        queryFactory
                                .select(shareNetwork.id)
                                .from(shareNetwork)
                                .where(shareNetwork.availabilityZone.id.in(
                                        queryFactory
                                                .select(availabilityZone.id)
                                                .from(availabilityZone)
                                                .where(availabilityZone.availabilityZoneName.in(availabilityZoneName))
                                                .fetch()
                                ), shareNetwork.nasUser.id.in(userInfoDTO.getUserId()))
                                .fetch()
                ))
                .fetch();
    }
}
