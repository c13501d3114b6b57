/*
 * Finds the non-deleted NasLif rows of a share network in two steps. First it loads the
 * non-deleted volume servers of that share network, then the NasLif rows whose volume server is in
 * that list and whose deleteYn is N. The shared NOT_DELETE constant keeps both steps filtering on
 * the same flag.
 */
package com.example.ktnas.repository;

import static com.example.ktnas.domain.QNasLif.nasLif;
import static com.example.ktnas.domain.QVolumeServer.volumeServer;

import com.example.ktnas.domain.NasLif;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.enums.Deleted;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class NasLifJpaRepository {
    private final JPAQueryFactory queryFactory;
    private final Deleted NOT_DELETE = Deleted.N;

    public List<NasLif> getLifByShareNetwork(ShareNetwork shareNetwork) {

        // The volume server query must run first because its fetched list feeds the in() condition
        // below.
        List<VolumeServer> volumeServerList = getVolumeServerList(shareNetwork);

        return queryFactory
                .selectFrom(nasLif)
                .where(
                        nasLif.deleteYn.eq(NOT_DELETE),
                        nasLif.volumeServer.in(volumeServerList)
                )
                .fetch();
    }

    private List<VolumeServer> getVolumeServerList(ShareNetwork shareNetwork) {
        return queryFactory
                .selectFrom(volumeServer)
                .where(
                        volumeServer.deleteYn.eq(NOT_DELETE),
                        volumeServer.shareNetwork.eq(shareNetwork)
                )
                .fetch();
    }
}
