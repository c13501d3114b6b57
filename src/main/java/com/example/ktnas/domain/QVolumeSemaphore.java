/*
 * Defines the Querydsl path type for VolumeSemaphore. It has no nested entity paths: the related
 * host, share network and volume are stored as plain string ids. A query that links a semaphore to
 * those records has to compare the ids itself instead of following a join path. The audit fields
 * come from the shared parent path.
 */
package com.example.ktnas.domain;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QVolumeSemaphore is a Querydsl query type for VolumeSemaphore
 */
public class QVolumeSemaphore extends EntityPathBase<VolumeSemaphore> {

    private static final long serialVersionUID = 1839471112L;

    public static final QVolumeSemaphore volumeSemaphore = new QVolumeSemaphore("volumeSemaphore");

    /**
     * Has to stay above the audit fields that read createTime, deleteYn and updateTime from it.
     */
    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    public final StringPath backendHostId = createString("backendHostId");

    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    public final EnumPath<com.example.ktnas.enums.Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    public final StringPath shareNetworkId = createString("shareNetworkId");

    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    /**
     * A string column, not a QVolume path, so matching a volume means comparing against volume.id.
     */
    public final StringPath volumeId = createString("volumeId");

    public QVolumeSemaphore(String variable) {
        super(VolumeSemaphore.class, PathMetadataFactory.forVariable(variable));
    }

    public QVolumeSemaphore(Path<? extends VolumeSemaphore> path) {
        super(path.getType(), path.getMetadata());
    }

    public QVolumeSemaphore(PathMetadata metadata) {
        super(VolumeSemaphore.class, metadata);
    }

}
