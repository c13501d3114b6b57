/*
 * Supplies query paths for backend hosts, including their login fields, disk type and two
 * entity-valued links. All public constructors funnel into the last one, which creates the
 * availability-zone and storage-machine sub-paths only when the init set asks for them. With the
 * default two-level set, `backendHost.availabilityZone.availabilityZoneName` works out of the box.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.example.ktnas.enums.NasDiskType;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QBackendHost is a Querydsl query type for BackendHost
 */
public class QBackendHost extends EntityPathBase<BackendHost> {

    private static final long serialVersionUID = -824313062L;

    /**
     * The default init depth for roots. Two levels of direct associations are built eagerly, and
     * deeper ones are left null.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QBackendHost backendHost = new QBackendHost("backendHost");

    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    public final StringPath apiAccountId = createString("apiAccountId");

    public final StringPath apiPassword = createString("apiPassword");

    public final QAvailabilityZone availabilityZone;

    public final StringPath backendIp = createString("backendIp");

    public final StringPath cliAccountId = createString("cliAccountId");

    public final StringPath cliPassword = createString("cliPassword");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final EnumPath<Deleted> deleteYn = _super.deleteYn;

    public final StringPath hostName = createString("hostName");

    public final StringPath id = createString("id");

    public final EnumPath<NasDiskType> nasDiskType = createEnum("nasDiskType", NasDiskType.class);

    public final StringPath portName = createString("portName");

    public final QStorageMachineInfo storageMachineInfo;

    //inherited
    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public QBackendHost(String variable) {
        this(BackendHost.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    /**
     * Derives the init set for this path's metadata from INITS, so a nested use does not blindly
     * reapply the root depth.
     */
    public QBackendHost(Path<? extends BackendHost> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QBackendHost(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QBackendHost(PathMetadata metadata, PathInits inits) {
        this(BackendHost.class, metadata, inits);
    }

    public QBackendHost(Class<? extends BackendHost> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // Each sub-path is either built against this alias under the property name or left null,
        // and navigating through a null one throws a NullPointerException. Neither target has
        // entity-valued fields needing inits, so no nested set is passed.
        this.availabilityZone = inits.isInitialized("availabilityZone") ? new QAvailabilityZone(forProperty("availabilityZone")) : null;
        this.storageMachineInfo = inits.isInitialized("storageMachineInfo") ? new QStorageMachineInfo(forProperty("storageMachineInfo")) : null;
    }

}
