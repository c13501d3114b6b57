/*
 * Supplies query paths for the creation time, soft-delete flag and update time that every entity
 * shares. Each entity query type builds one of these from itself as `_super` and re-exposes these
 * three paths, so they resolve against that entity's alias.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;

/**
 * QAbstractEntityCommon is a Querydsl query type for AbstractEntityCommon
 */
public class QAbstractEntityCommon extends EntityPathBase<AbstractEntityCommon> {

    private static final long serialVersionUID = -1591745038L;

    public static final QAbstractEntityCommon abstractEntityCommon = new QAbstractEntityCommon("abstractEntityCommon");

    public final DateTimePath<java.time.LocalDateTime> createTime = createDateTime("createTime", java.time.LocalDateTime.class);

    public final EnumPath<Deleted> deleteYn = createEnum("deleteYn", Deleted.class);

    public final DateTimePath<java.time.LocalDateTime> updateTime = createDateTime("updateTime", java.time.LocalDateTime.class);

    public QAbstractEntityCommon(String variable) {
        super(AbstractEntityCommon.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Reuses the given path's type and metadata, which is how subclasses attach these columns to
     * their own alias.
     */
    public QAbstractEntityCommon(Path<? extends AbstractEntityCommon> path) {
        super(path.getType(), path.getMetadata());
    }

    public QAbstractEntityCommon(PathMetadata metadata) {
        super(AbstractEntityCommon.class, metadata);
    }

}
