/*
 * Defines the Querydsl path type for the StorageMachineInfo entity, so queries can name its fields
 * in a typed way. The common audit fields come from a shared parent path, and the other fields are
 * flat string paths.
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
 * QStorageMachineInfo is a Querydsl query type for StorageMachineInfo
 */
public class QStorageMachineInfo extends EntityPathBase<StorageMachineInfo> {

    private static final long serialVersionUID = 1822102940L;

    /**
     * Default root path whose variable name, storageMachineInfo, is the alias queries use unless
     * they build their own instance.
     */
    public static final QStorageMachineInfo storageMachineInfo = new QStorageMachineInfo("storageMachineInfo");

    /**
     * Created before the audit fields below, which copy its paths; moving those fields above this
     * line would read a null _super while the object is being built.
     */
    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    public final EnumPath<com.example.ktnas.enums.Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    public final StringPath innerProcessVersion = createString("innerProcessVersion");

    public final StringPath memo = createString("memo");

    public final StringPath storageName = createString("storageName");

    public final StringPath storageVersion = createString("storageVersion");

    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public QStorageMachineInfo(String variable) {
        // Each constructor only sets the entity class and the metadata, because this type has no
        // nested entity paths that need an init depth.
        super(StorageMachineInfo.class, PathMetadataFactory.forVariable(variable));
    }

    public QStorageMachineInfo(Path<? extends StorageMachineInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    public QStorageMachineInfo(PathMetadata metadata) {
        super(StorageMachineInfo.class, metadata);
    }

}
