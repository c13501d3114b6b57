/*
 * Finds the volume servers of a NAS user in two queries: first the user's share networks are
 * loaded as entities, then the volume servers whose share network is in that list.
 */
package com.example.ktnas.repository;

import static com.example.ktnas.domain.QShareNetwork.shareNetwork;
import static com.example.ktnas.domain.QVolumeServer.volumeServer;

import com.example.ktnas.domain.NasUser;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class VolumeServerJpaRepository {
   private final JPAQueryFactory queryFactory;

    // todo: 서브쿼리로 변경?
   public List<VolumeServer> findAllByNasUser(NasUser nasUser) {
       List<ShareNetwork> shareNetworkList = queryFactory
           .selectFrom(shareNetwork)
           .where(shareNetwork.nasUser.eq(nasUser))
           .fetch();

       // The share network entities from the first query are bound as the IN list, so this query
       // depends on that result.
       return queryFactory
           .selectFrom(volumeServer)
           .where(volumeServer.shareNetwork.in(shareNetworkList))
           .fetch();
   }
}
