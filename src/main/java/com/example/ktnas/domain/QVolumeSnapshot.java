/*
 * Defines the Querydsl path type for VolumeSnapshot, with string paths for its names and a nested
 * QVolume path back to its parent volume. QVolume in turn lists snapshots, so the two types refer
 * to each other. The PathInits depth is what keeps construction finite: nested paths are built
 * only as deep as the inits allow, and the ones below that stay null.
 */
package com.example.ktnas.domain;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QVolumeSnapshot is a Querydsl query type for VolumeSnapshot
 */
public class QVolumeSnapshot extends EntityPathBase<VolumeSnapshot> {

    private static final long serialVersionUID = 1759728000L;

    /**
     * From a root snapshot, volume and volume.volumeServer are built, and
     * volume.volumeServer.shareNetwork is left null.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QVolumeSnapshot volumeSnapshot = new QVolumeSnapshot("volumeSnapshot");

    /**
     * Precedes the audit fields, which take their paths from it during initialization.
     */
    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    public final EnumPath<com.example.ktnas.enums.Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    public final StringPath snapshotNetappName = createString("snapshotNetappName");

    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public final StringPath userSnapshotName = createString("userSnapshotName");

    /**
     * Null when the inits passed to the constructor leave out this property, for example on
     * snapshot paths reached deep inside a chain.
     */
    public final QVolume volume;

    public QVolumeSnapshot(String variable) {
        this(VolumeSnapshot.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QVolumeSnapshot(Path<? extends VolumeSnapshot> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QVolumeSnapshot(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QVolumeSnapshot(PathMetadata metadata, PathInits inits) {
        this(VolumeSnapshot.class, metadata, inits);
    }

    public QVolumeSnapshot(Class<? extends VolumeSnapshot> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // inits.get("volume") hands QVolume one level less depth, which stops the snapshot to
        // volume to snapshot cycle from nesting without end.
        this.volume = inits.isInitialized("volume") ? new QVolume(forProperty("volume"), inits.get("volume")) : null;
    }

}
