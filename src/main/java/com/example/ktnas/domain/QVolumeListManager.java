/*
 * Defines the Querydsl path for VolumeListManager as a BeanPath rather than an entity path, so it
 * is reached as a property of an owning path such as QVolumeServer. Its only member is a list path
 * over Volume.
 */
package com.example.ktnas.domain;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BeanPath;
import com.querydsl.core.types.dsl.ListPath;
import com.querydsl.core.types.dsl.PathInits;

/**
 * QVolumeListManager is a Querydsl query type for VolumeListManager
 */
public class QVolumeListManager extends BeanPath<VolumeListManager> {

    private static final long serialVersionUID = 1002030067L;

    public static final QVolumeListManager volumeListManager = new QVolumeListManager("volumeListManager");

    /**
     * Each Volume element path is built with two-level depth, so list elements can reach
     * volumeServer.
     */
    public final ListPath<Volume, QVolume> volumeList = this.<Volume, QVolume>createList("volumeList", Volume.class, QVolume.class, PathInits.DIRECT2);

    public QVolumeListManager(String variable) {
        super(VolumeListManager.class, PathMetadataFactory.forVariable(variable));
    }

    public QVolumeListManager(Path<? extends VolumeListManager> path) {
        super(path.getType(), path.getMetadata());
    }

    public QVolumeListManager(PathMetadata metadata) {
        super(VolumeListManager.class, metadata);
    }

}
