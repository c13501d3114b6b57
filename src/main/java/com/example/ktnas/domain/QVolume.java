/*
 * Defines the Querydsl path type for Volume, with flat paths for its columns, a nested path to its
 * VolumeServer and a list path over its VolumeSnapshot children. Every constructor ends in the
 * three-argument one. That constructor builds volumeServer only when the PathInits passed down
 * asks for it, so how deep a query can navigate without building paths by hand depends on which
 * constructor made the instance.
 */
package com.example.ktnas.domain;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.ListPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QVolume is a Querydsl query type for Volume
 */
public class QVolume extends EntityPathBase<Volume> {

    private static final long serialVersionUID = 159216540L;

    /**
     * Two levels of nested paths are built from a root instance, so volume.volumeServer and the
     * references directly under it exist.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QVolume volume = new QVolume("volume");

    /**
     * Must come before createTime, deleteYn and updateTime, which reuse its paths during field
     * initialization.
     */
    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    public final StringPath aggregate = createString("aggregate");

    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    public final EnumPath<com.example.ktnas.enums.Deleted> deleteYn = _super.deleteYn;

    public final EnumPath<com.example.ktnas.enums.NasDiskType> diskType = createEnum("diskType", com.example.ktnas.enums.NasDiskType.class);

    public final StringPath id = createString("id");

    public final StringPath igroupId = createString("igroupId");

    public final StringPath lunId = createString("lunId");

    public final StringPath mountPath = createString("mountPath");

    public final EnumPath<com.example.ktnas.enums.NasProtocolType> nasProtocolType = createEnum("nasProtocolType", com.example.ktnas.enums.NasProtocolType.class);

    public final StringPath netappVolumeName = createString("netappVolumeName");

    public final StringPath netappVolumeUuid = createString("netappVolumeUuid");

    public final StringPath node = createString("node");

    public final StringPath qosPolicyUuid = createString("qosPolicyUuid");

    public final StringPath shareNetworkId = createString("shareNetworkId");

    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public final EnumPath<com.example.ktnas.enums.UsagePlanType> usagePlanType = createEnum("usagePlanType", com.example.ktnas.enums.UsagePlanType.class);

    public final StringPath userVolumeName = createString("userVolumeName");

    /**
     * Left null when the inits do not include this property, so volume.volumeServer can only be
     * navigated on instances whose depth covers it.
     */
    public final QVolumeServer volumeServer;

    public final NumberPath<Integer> volumeSize = createNumber("volumeSize", Integer.class);

    /**
     * Element paths for the snapshots are created when a query steps into the list, with the same
     * two-level depth used for each element.
     */
    public final ListPath<VolumeSnapshot, QVolumeSnapshot> volumeSnapshotList = this.<VolumeSnapshot, QVolumeSnapshot>createList("volumeSnapshotList", VolumeSnapshot.class, QVolumeSnapshot.class, PathInits.DIRECT2);

    public final EnumPath<com.example.ktnas.enums.VolumeStatus> volumeStatus = createEnum("volumeStatus", com.example.ktnas.enums.VolumeStatus.class);

    public QVolume(String variable) {
        this(Volume.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QVolume(Path<? extends Volume> path) {
        // For a path handed in from elsewhere, PathInits.getFor picks the depth from that path's
        // metadata, with INITS as the setting for a root.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QVolume(PathMetadata metadata) {
        // Delegates the same way as the Path constructor, so a bare PathMetadata gets the same
        // depth rule.
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QVolume(PathMetadata metadata, PathInits inits) {
        this(Volume.class, metadata, inits);
    }

    public QVolume(Class<? extends Volume> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // With DIRECT2 at the root, inits.get("volumeServer") passes one level down, so
        // volume.volumeServer.shareNetwork is built but paths below it stay null.
        this.volumeServer = inits.isInitialized("volumeServer") ? new QVolumeServer(forProperty("volumeServer"), inits.get("volumeServer")) : null;
    }

}
