/*
 * Supplies query paths for error log entries: the key, message, error type enum and shared audit
 * columns. It has no associations, so each of the three constructors hands its metadata straight
 * to the base class and no init set is involved.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.example.ktnas.enums.ErrorType;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QErrorLog is a Querydsl query type for ErrorLog
 */
public class QErrorLog extends EntityPathBase<ErrorLog> {

    private static final long serialVersionUID = 1654140958L;

    public static final QErrorLog errorLog = new QErrorLog("errorLog");

    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final EnumPath<Deleted> deleteYn = _super.deleteYn;

    public final StringPath errorMessage = createString("errorMessage");

    /**
     * Typed as the error type enum, so conditions compare enum constants rather than raw strings.
     */
    public final EnumPath<ErrorType> errorType = createEnum("errorType", ErrorType.class);

    /**
     * Declared after the inherited fields, which is harmless because none of them read it.
     */
    public final StringPath id = createString("id");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public QErrorLog(String variable) {
        super(ErrorLog.class, PathMetadataFactory.forVariable(variable));
    }

    public QErrorLog(Path<? extends ErrorLog> path) {
        super(path.getType(), path.getMetadata());
    }

    public QErrorLog(PathMetadata metadata) {
        super(ErrorLog.class, metadata);
    }

}
