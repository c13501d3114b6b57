/*
 * Supplies query paths for CIFS accounts, covering the account name, password, key, audit columns
 * and the owning share network. Construction follows the same init-driven chain as the other
 * linked types. The share-network sub-path receives the nested init set, which carries the
 * two-level depth one step further.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QCifsAccount is a Querydsl query type for CifsAccount
 */
public class QCifsAccount extends EntityPathBase<CifsAccount> {

    private static final long serialVersionUID = 2126708664L;

    /**
     * Two levels of direct associations, as traced in the constructor below.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QCifsAccount cifsAccount = new QCifsAccount("cifsAccount");

    public final QAbstractEntityCommon _super = new QAbstractEntityCommon(this);

    public final StringPath accountName = createString("accountName");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final EnumPath<Deleted> deleteYn = _super.deleteYn;

    public final StringPath id = createString("id");

    public final StringPath password = createString("password");

    public final QShareNetwork shareNetwork;

    //inherited
    public final DateTimePath<java.time.LocalDateTime> updateTime = _super.updateTime;

    public QCifsAccount(String variable) {
        this(CifsAccount.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QCifsAccount(Path<? extends CifsAccount> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QCifsAccount(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QCifsAccount(PathMetadata metadata, PathInits inits) {
        this(CifsAccount.class, metadata, inits);
    }

    public QCifsAccount(Class<? extends CifsAccount> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // Passing inits.get hands the remaining depth to the child. From a root built with
        // DIRECT2, the child gets one level, so `cifsAccount.shareNetwork.nasUser` is built while
        // its own links stay null.
        this.shareNetwork = inits.isInitialized("shareNetwork") ? new QShareNetwork(forProperty("shareNetwork"), inits.get("shareNetwork")) : null;
    }

}
