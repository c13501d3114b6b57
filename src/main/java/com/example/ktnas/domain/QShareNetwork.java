/*
 * Supplies query paths for share networks: the CIDR, subnet mask, VLAN, the network id, audit
 * columns, the owning user and zone, and the list of volume servers. The public constructors chain
 * into the last one, which builds the user and zone sub-paths only if the init set names them. The
 * user sub-path points back at QNasUser, whose share-network list points here again.
 * Initialization stops after the configured depth rather than looping.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.ListPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QShareNetwork is a Querydsl query type for ShareNetwork
 */
public class QShareNetwork extends EntityPathBase<ShareNetwork> {

    private static final long serialVersionUID = 781679697L;

    /**
     * Two direct levels. From `shareNetwork`, the user and zone are built, and neither of them has
     * single-valued links to go further.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QShareNetwork shareNetwork = new QShareNetwork("shareNetwork");

    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    public final QAvailabilityZone availabilityZone;

    public final StringPath cidr = createString("cidr");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final EnumPath<Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    public final QNasUser nasUser;

    public final StringPath neutronNetworkId = createString("neutronNetworkId");

    public final StringPath subnetMask = createString("subnetMask");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public final StringPath vlanId = createString("vlanId");

    /**
     * Elements are volume-server paths with two direct levels, so any() conditions can reach one
     * association past each server.
     */
    public final ListPath<VolumeServer, QVolumeServer> volumeServerList = this.<VolumeServer, QVolumeServer>createList("volumeServerList", VolumeServer.class, QVolumeServer.class, PathInits.DIRECT2);

    public QShareNetwork(String variable) {
        this(ShareNetwork.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QShareNetwork(Path<? extends ShareNetwork> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    /**
     * Derives the init set for this metadata from INITS. CIFS-account paths bypass this by passing
     * their own nested set to the four-argument form.
     */
    public QShareNetwork(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QShareNetwork(PathMetadata metadata, PathInits inits) {
        this(ShareNetwork.class, metadata, inits);
    }

    public QShareNetwork(Class<? extends ShareNetwork> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // These children need no inits of their own, so only the property metadata is passed. A
        // child is null whenever the incoming set omits it, for example when this path sits at the
        // depth limit.
        this.availabilityZone = inits.isInitialized("availabilityZone") ? new QAvailabilityZone(forProperty("availabilityZone")) : null;
        this.nasUser = inits.isInitialized("nasUser") ? new QNasUser(forProperty("nasUser")) : null;
    }

}
