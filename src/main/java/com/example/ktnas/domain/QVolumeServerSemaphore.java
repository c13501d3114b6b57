/*
 * Defines the Querydsl path type for VolumeServerSemaphore, a flat record with no nested entity
 * paths. The backend host and share network are kept as string ids, so queries that relate a
 * semaphore to those records compare the ids directly. The audit fields come from the shared
 * QAbstractEntityCommon path, and there is no PathInits setting because nothing here needs depth.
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
 * QVolumeServerSemaphore is a Querydsl query type for VolumeServerSemaphore
 */
public class QVolumeServerSemaphore extends EntityPathBase<VolumeServerSemaphore> {

    private static final long serialVersionUID = -265379067L;

    public static final QVolumeServerSemaphore volumeServerSemaphore = new QVolumeServerSemaphore("volumeServerSemaphore");

    /**
     * Must be declared before the audit fields that copy its createTime, deleteYn and updateTime
     * paths.
     */
    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    public final StringPath backendHostId = createString("backendHostId");

    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    public final EnumPath<com.example.ktnas.enums.Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    /**
     * A plain id, not a path into QShareNetwork, so filtering by share network is a string
     * comparison.
     */
    public final StringPath shareNetworkId = createString("shareNetworkId");

    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public QVolumeServerSemaphore(String variable) {
        super(VolumeServerSemaphore.class, PathMetadataFactory.forVariable(variable));
    }

    public QVolumeServerSemaphore(Path<? extends VolumeServerSemaphore> path) {
        super(path.getType(), path.getMetadata());
    }

    public QVolumeServerSemaphore(PathMetadata metadata) {
        super(VolumeServerSemaphore.class, metadata);
    }

}
