/*
 * Supplies query paths for initiators: the key, IQN and its alias, LUN OS type, the owning user's
 * id and the audit columns. It has no entity-valued paths, so the constructors simply forward
 * their metadata.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.example.ktnas.enums.LunOsType;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QInitiator is a Querydsl query type for Initiator
 */
public class QInitiator extends EntityPathBase<Initiator> {

    private static final long serialVersionUID = -839528851L;

    public static final QInitiator initiator = new QInitiator("initiator");

    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final EnumPath<Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    public final StringPath iqn = createString("iqn");

    public final StringPath iqnAlias = createString("iqnAlias");

    public final EnumPath<LunOsType> lunOsType = createEnum("lunOsType", LunOsType.class);

    /**
     * A plain string column, not an association. Reaching the user therefore needs an explicit
     * join condition such as nasUserId.eq(QNasUser.nasUser.id), since no sub-path exists to
     * navigate.
     */
    public final StringPath nasUserId = createString("nasUserId");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    /**
     * Builds a root whose alias is the given variable name, the same way the static instance above
     * is made.
     */
    public QInitiator(String variable) {
        super(Initiator.class, PathMetadataFactory.forVariable(variable));
    }

    public QInitiator(Path<? extends Initiator> path) {
        super(path.getType(), path.getMetadata());
    }

    public QInitiator(PathMetadata metadata) {
        super(Initiator.class, metadata);
    }

}
