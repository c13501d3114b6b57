/*
 * Supplies query paths for availability zones, covering the name, key, shared audit columns and
 * the list of share networks. It has no single-valued entity properties, so it needs no init set,
 * and the three constructors only differ in how the root metadata is obtained.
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
 * QAvailabilityZone is a Querydsl query type for AvailabilityZone
 */
public class QAvailabilityZone extends EntityPathBase<AvailabilityZone> {

    private static final long serialVersionUID = -446637655L;

    public static final QAvailabilityZone availabilityZone = new QAvailabilityZone("availabilityZone");

    /**
     * Field initializers run in declaration order, so this must come before the inherited paths
     * below that read from it, or they would be null.
     */
    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    public final StringPath availabilityZoneName = createString("availabilityZoneName");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final EnumPath<Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    /**
     * Elements of this list are share-network paths built with two levels of direct
     * initialization, so a condition such as any().nasUser.projectId can navigate one association
     * deeper.
     */
    public final ListPath<ShareNetwork, QShareNetwork> shareNetworkList = this.<ShareNetwork, QShareNetwork>createList("shareNetworkList", ShareNetwork.class, QShareNetwork.class, PathInits.DIRECT2);

    //inherited
    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public QAvailabilityZone(String variable) {
        super(AvailabilityZone.class, PathMetadataFactory.forVariable(variable));
    }

    public QAvailabilityZone(Path<? extends AvailabilityZone> path) {
        super(path.getType(), path.getMetadata());
    }

    public QAvailabilityZone(PathMetadata metadata) {
        super(AvailabilityZone.class, metadata);
    }

}
