/*
 * Supplies query paths for users: the key, project id, audit columns and the list of share
 * networks. It holds no single-valued entity paths, so no init set is kept and the constructors
 * just forward metadata.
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
 * QNasUser is a Querydsl query type for NasUser
 */
public class QNasUser extends EntityPathBase<NasUser> {

    private static final long serialVersionUID = 1735359689L;

    public static final QNasUser nasUser = new QNasUser("nasUser");

    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final EnumPath<Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    public final StringPath projectId = createString("projectId");

    /**
     * A collection path, so conditions go through any() or a join rather than direct navigation.
     * Each element path gets two direct levels, which covers a share network's zone and user.
     */
    public final ListPath<ShareNetwork, QShareNetwork> shareNetworkList = this.<ShareNetwork, QShareNetwork>createList("shareNetworkList", ShareNetwork.class, QShareNetwork.class, PathInits.DIRECT2);

    //inherited
    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public QNasUser(String variable) {
        super(NasUser.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Adopts another path's type and metadata. Share-network paths use this constructor for their
     * nasUser link, attaching under that property name.
     */
    public QNasUser(Path<? extends NasUser> path) {
        super(path.getType(), path.getMetadata());
    }

    public QNasUser(PathMetadata metadata) {
        super(NasUser.class, metadata);
    }

}
