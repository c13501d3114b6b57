/*
 * Defines the Querydsl path type for VolumeServer. It holds string paths for its names and ids, a
 * list path over its NasLif records, and two nested paths, shareNetwork and volumeListManager. The
 * three-argument constructor builds each nested path only when the PathInits passed down includes
 * that property. A QVolumeServer made from a root variable therefore has both nested paths, while
 * one reached deeper in a path chain may have them null.
 */
package com.example.ktnas.domain;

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
 * QVolumeServer is a Querydsl query type for VolumeServer
 */
public class QVolumeServer extends EntityPathBase<VolumeServer> {

    private static final long serialVersionUID = 1947101695L;

    /**
     * Root instances initialize nested properties two levels deep.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QVolumeServer volumeServer = new QVolumeServer("volumeServer");

    /**
     * Built first because createTime, deleteYn and updateTime are copied from it during field
     * initialization.
     */
    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    public final StringPath backendHostId = createString("backendHostId");

    public final StringPath broadcastDomainName = createString("broadcastDomainName");

    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    public final EnumPath<com.example.ktnas.enums.Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    public final StringPath ipspaceName = createString("ipspaceName");

    /**
     * Element paths for NasLif are built with two-level depth when a query enters the list.
     */
    public final ListPath<com.example.ktnas.domain.NasLif, QNasLif> nasLifList = this.<com.example.ktnas.domain.NasLif, QNasLif>createList("nasLifList", com.example.ktnas.domain.NasLif.class, QNasLif.class, PathInits.DIRECT2);

    public final StringPath netappVolumeServerUuid = createString("netappVolumeServerUuid");

    public final StringPath portName = createString("portName");

    /**
     * Null unless the inits name this property; guard before navigating through it from an
     * instance built with shallow inits.
     */
    public final QShareNetwork shareNetwork;

    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public final QVolumeListManager volumeListManager;

    public final StringPath volumeServerName = createString("volumeServerName");

    public QVolumeServer(String variable) {
        this(VolumeServer.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QVolumeServer(Path<? extends VolumeServer> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QVolumeServer(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QVolumeServer(PathMetadata metadata, PathInits inits) {
        this(VolumeServer.class, metadata, inits);
    }

    public QVolumeServer(Class<? extends VolumeServer> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // Passes inits.get("shareNetwork") so QShareNetwork gets the depth that remains below this
        // level.
        this.shareNetwork = inits.isInitialized("shareNetwork") ? new QShareNetwork(forProperty("shareNetwork"), inits.get("shareNetwork")) : null;
        // Built without inits, since QVolumeListManager has only a list path and no nested
        // references that need a depth.
        this.volumeListManager = inits.isInitialized("volumeListManager") ? new QVolumeListManager(forProperty("volumeListManager")) : null;
    }

}
