/*
 * Supplies query paths for network interfaces: the IP, node, a boolean marking iSCSI use, audit
 * columns and the owning volume server. The public constructors all feed the last one, which
 * decides from the init set whether the volume-server sub-path exists. That sub-path gets the
 * nested init set, so further links below it are built only while depth remains.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QNasLif is a Querydsl query type for NasLif
 */
public class QNasLif extends EntityPathBase<NasLif> {

    private static final long serialVersionUID = -82576949L;

    /**
     * Root depth of two. From `nasLif`, the volume server and its own direct links are built, and
     * anything deeper is null.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QNasLif nasLif = new QNasLif("nasLif");

    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final EnumPath<Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    /**
     * A boolean path, so filters use isTrue(), isFalse() or eq(Boolean), and rows with a null
     * value match none of the first two.
     */
    public final BooleanPath iscsiLif = createBoolean("iscsiLif");

    public final StringPath lifIp = createString("lifIp");

    public final StringPath node = createString("node");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public final QVolumeServer volumeServer;

    public QNasLif(String variable) {
        this(NasLif.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QNasLif(Path<? extends NasLif> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QNasLif(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QNasLif(PathMetadata metadata, PathInits inits) {
        this(NasLif.class, metadata, inits);
    }

    public QNasLif(Class<? extends NasLif> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // Forwards the child's share of the init set. Using the plain path constructor instead
        // would drop that depth and leave the volume server's links unbuilt.
        this.volumeServer = inits.isInitialized("volumeServer") ? new QVolumeServer(forProperty("volumeServer"), inits.get("volumeServer")) : null;
    }

}
