/*
 * Soft-deletes NetApp-side records by setting deleteYn to Y and carrying that flag down the
 * ownership chain: a NAS user's share networks, their volume servers, each server's LIFs and
 * volumes, and each volume's snapshots. An availability zone carries the flag to its share
 * networks and its backend hosts. Each public delete method first reads the ids of the next level
 * through a join. It then runs one bulk update on its own ids and calls the next level's delete
 * with the ids it read. Rows are never removed, only flagged, and the lookups do not filter on
 * deleteYn, so children already flagged are flagged again.
 */
package com.example.ktnas.repository;

import static com.example.ktnas.domain.QAvailabilityZone.availabilityZone;
import static com.example.ktnas.domain.QBackendHost.backendHost;
import static com.example.ktnas.domain.QInitiator.initiator;
import static com.example.ktnas.domain.QNasLif.nasLif;
import static com.example.ktnas.domain.QNasUser.nasUser;
import static com.example.ktnas.domain.QShareNetwork.shareNetwork;
import static com.example.ktnas.domain.QVolume.volume;
import static com.example.ktnas.domain.QVolumeServer.volumeServer;
import static com.example.ktnas.domain.QVolumeSnapshot.volumeSnapshot;
import static com.example.ktnas.enums.Deleted.Y;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Initiator;
import com.example.ktnas.domain.NasLif;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.domain.VolumeSnapshot;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class UpdateRecursiveNetappRepository {
    /**
     * Shared QueryDSL factory used for every lookup and bulk update, injected through the
     * Lombok-generated constructor.
     */
    private final JPAQueryFactory queryFactory;

    /*
    *  user update 재귀
    *  nasUser - shareNetwork
    * */
    public void deleteNasUser(List<String> userIdList) {
        // Share network ids are read before the user rows change; for userIdList [u1] this could
        // yield [sn1, sn2], which becomes the input to the next cascade step.
        List<String> shareNetworkList = getShareNetworksWithNasUser(userIdList);

        // A bulk JPQL update writes straight to the database without refreshing entities already
        // loaded in the persistence context, and JPA requires an active transaction around it,
        // which the caller must supply.
        queryFactory
                .update(nasUser)
                .set(nasUser.deleteYn, Y)
                .where(nasUser.id.in(userIdList))
                .execute();

        // Continues the cascade: share networks, then their volume servers, LIFs, volumes and
        // snapshots.
        deleteShareNetwork(shareNetworkList);

    }

    /**
     * Inner join from share network to its NAS user with the user-id filter in the ON clause; for
     * an inner join this keeps only networks whose user is in the list.
     */
    private List<String> getShareNetworksWithNasUser(List<String> userIdList) {

        List<ShareNetwork> shareNetworkList = queryFactory
                .selectFrom(shareNetwork)
                .join(shareNetwork.nasUser,nasUser)
                .on(nasUser.id.in(userIdList))
                .fetch();

        return shareNetworkList.stream().map(ShareNetwork::getId).collect(Collectors.toList());

    }

    /*
     * shareNetwork update 재귀
     * shareNetwork - volumeServer
     * */
    public void deleteShareNetwork(List<String> shareNetworkIdList) {

        // Called by deleteNasUser and deleteAvailabilityZone as well as directly; volume server
        // ids are gathered first, then the share networks themselves are flagged.
        List<String> volumeServerList = getVolumeServersByShareNetworks(shareNetworkIdList);

        queryFactory
                .update(shareNetwork)
                .set(shareNetwork.deleteYn, Y)
                .where(shareNetwork.id.in(shareNetworkIdList))
                .execute();

        // Hands the gathered ids to the next level, which fans out to LIFs and volumes.
        deleteVolumeServer(volumeServerList);
    }

    /**
     * Same inner join with an ON filter as the share network lookup, here from volume server to
     * share network.
     */
    private List<String> getVolumeServersByShareNetworks(List<String> shareNetworkIdList) {
        List<VolumeServer> volumeServers = queryFactory
                .selectFrom(volumeServer)
                .join(volumeServer.shareNetwork, shareNetwork)
                .on(shareNetwork.id.in(shareNetworkIdList))
                .fetch();

        return volumeServers.stream().map(VolumeServer::getId).collect(Collectors.toList());
    }

    /*
     * volumeServer update 재귀
     * volumeServer - volume
     * */
    public void deleteVolumeServer(List<String> volumeServerList) {

        // Both child id lists, volumes and LIFs, are collected from the same server ids before the
        // servers are flagged.
        List<String> volumeList = getVolumeIdsWithVolumeServers(volumeServerList);
        List<String> nasLifList = getNasLifsWithVolumeServers(volumeServerList);

        queryFactory
                .update(volumeServer)
                .set(volumeServer.deleteYn, Y)
                .where(volumeServer.id.in(volumeServerList))
                .execute();

        // LIFs are leaves and are only flagged; volumes continue down to their snapshots.
        deleteNasLif(nasLifList);
        deleteVolume(volumeList);
    }

    /**
     * Joins each LIF to its volume server and filters in WHERE, returning LIF ids only.
     */
    private List<String> getNasLifsWithVolumeServers(List<String> volumeServerList) {
        List<NasLif> nasLifs = queryFactory
                .selectFrom(nasLif)
                .join(nasLif.volumeServer, volumeServer)
                .where(volumeServer.id.in(volumeServerList))
                .fetch();

        return nasLifs.stream().map(NasLif::getId).collect(Collectors.toList());
    }

    /**
     * Same join-and-filter shape as the LIF lookup, returning volume ids.
     */
    private List<String> getVolumeIdsWithVolumeServers(List<String> volumeServerIdList) {
        List<Volume> volumeList = queryFactory
                .selectFrom(volume)
                .join(volume.volumeServer, volumeServer)
                .where(volumeServer.id.in(volumeServerIdList))
                .fetch();

        return volumeList.stream().map(Volume::getId).collect(Collectors.toList());
    }

    /*
     * volume update 재귀
     * volume - volumeSnapShot
     * */
    public void deleteVolume(List<String> volumeList) {
        // Snapshot ids for the given volumes are read first, then the volumes are flagged, then
        // the snapshots.
        List<String> volumeSnapshotList = getVolumeSnapshotsWithVolumes(volumeList);

        queryFactory
                .update(volume)
                .set(volume.deleteYn, Y)
                .where(volume.id.in(volumeList))
                .execute();

        deleteVolumeSnapshot(volumeSnapshotList);
    }


    /**
     * Matches initiators on their plain nasUserId column rather than through a join, returning
     * their ids.
     */
    private List<String> getInitiatorsWithNasUsers(List<String> userIdList) {
        List<Initiator> initiatorList =  queryFactory
                .selectFrom(initiator)
                .where(initiator.nasUserId.in(userIdList))
                .fetch();

        return initiatorList.stream().map(Initiator::getId).collect(Collectors.toList());
    }

    /**
     * Joins each snapshot to its volume; for volumes [v1] holding snapshots s1 and s2 this returns
     * [s1, s2].
     */
    private List<String> getVolumeSnapshotsWithVolumes(List<String> volumeList) {
        List<VolumeSnapshot> volumeSnapshotList =  queryFactory
                .selectFrom(volumeSnapshot)
                .join(volumeSnapshot.volume, volume)
                .where(volume.id.in(volumeList))
                .fetch();

        return volumeSnapshotList.stream().map(VolumeSnapshot::getId).collect(Collectors.toList());
    }

    /*
     * volumeSnapshot update 재귀
     * volumeSnapShot - nothing
     * */
    public void deleteVolumeSnapshot(List<String> volumeSnapshotList) {

        // Last level of the volume chain: no lookups, only the flag update.
        queryFactory
                .update(volumeSnapshot)
                .set(volumeSnapshot.deleteYn, Y)
                .where(volumeSnapshot.id.in(volumeSnapshotList))
                .execute();
    }

    /*
     * initiator update 재귀
     * initiator - nothing
     * */
    public void deleteInitiator(List<String> initiatorList) {

        // Leaf update with no cascade; flags only the initiator ids given.
        queryFactory
                .update(initiator)
                .set(initiator.deleteYn, Y)
                .where(initiator.id.in(initiatorList))
                .execute();
    }

    /*
     * nasLif update 재귀
     * */
    public void deleteNasLif(List<String> nasLifList) {

        // Leaf update for LIFs, reached from deleteVolumeServer.
        queryFactory
                .update(nasLif)
                .set(nasLif.deleteYn, Y)
                .where(nasLif.id.in(nasLifList))
                .execute();
    }



    /*
     * availabilityZone update 재귀
     * */
    public void deleteAvailabilityZone(List<String> availabilityZoneList) {

        // Both child lists are read before the zone is flagged; share networks use a WHERE filter
        // and backend hosts an ON filter, which select the same rows for these inner joins.
        List<String> shareNetworkList = getShareNetworksWithAvailabilityZones(availabilityZoneList);
        List<String> backendHostList = getBackendHostsWithAvailabilityZones(availabilityZoneList);

        queryFactory
                .update(availabilityZone)
                .set(availabilityZone.deleteYn, Y)
                .where(availabilityZone.id.in(availabilityZoneList))
                .execute();

        // Share networks cascade down to snapshots; backend hosts are flagged without descending
        // further.
        deleteShareNetwork(shareNetworkList);
        deleteBackendHost(backendHostList);
    }

    private List<String> getBackendHostsWithAvailabilityZones(List<String> availabilityZoneList) {
        List<BackendHost> backendHosts = queryFactory
                .selectFrom(backendHost)
                .join(backendHost.availabilityZone, availabilityZone)
                .on(availabilityZone.id.in(availabilityZoneList))
                .fetch();

        return backendHosts.stream().map(BackendHost::getId).collect(Collectors.toList());
    }

    private List<String> getShareNetworksWithAvailabilityZones(List<String> availabilityZoneList) {
        List<ShareNetwork> shareNetworkList = queryFactory
                .selectFrom(shareNetwork)
                .join(shareNetwork.availabilityZone, availabilityZone)
                .where(availabilityZone.id.in(availabilityZoneList))
                .fetch();
        return shareNetworkList.stream().map(ShareNetwork::getId).collect(Collectors.toList());
    }
    /*
    * BackendHost Delete 업데이트
    * */
    public void deleteBackendHost(List<String> backendHostIdList) {

        // Leaf update for backend hosts; nothing below them is touched.
        queryFactory
                .update(backendHost)
                .set(backendHost.deleteYn, Y)
                .where(backendHost.id.in(backendHostIdList))
                .execute();
    }

}
