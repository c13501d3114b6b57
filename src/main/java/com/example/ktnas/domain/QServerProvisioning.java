/*
 * Supplies query paths for server provisioning records: the key, the backend host id and the
 * shared audit columns. With no entity-valued properties, the constructors pass metadata straight
 * through.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QServerProvisioning is a Querydsl query type for ServerProvisioning
 */
public class QServerProvisioning extends EntityPathBase<ServerProvisioning> {

    private static final long serialVersionUID = 929784658L;

    /**
     * Shared root whose alias equals the variable name. Queries joining this type to itself need a
     * second instance built with a different variable.
     */
    public static final QServerProvisioning serverProvisioning = new QServerProvisioning("serverProvisioning");

    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    /**
     * Held as a plain string, so relating a record to its host needs an explicit equality with
     * QBackendHost.backendHost.id. There is no navigable sub-path.
     */
    public final StringPath backendHostId = createString("backendHostId");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final EnumPath<Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public QServerProvisioning(String variable) {
        super(ServerProvisioning.class, PathMetadataFactory.forVariable(variable));
    }

    public QServerProvisioning(Path<? extends ServerProvisioning> path) {
        super(path.getType(), path.getMetadata());
    }

    public QServerProvisioning(PathMetadata metadata) {
        super(ServerProvisioning.class, metadata);
    }

}
