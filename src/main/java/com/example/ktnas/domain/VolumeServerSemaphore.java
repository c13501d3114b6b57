/*
 * Stores a persisted marker row for a share network and backend host pair. The database unique
 * constraint allows at most one such row per pair. Unlike the other entities, it has no
 * delete-flag filter or delete method.
 */
package com.example.ktnas.domain;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Inserting a second row with the same share_network_id and backend_host_id fails on
 * volume_server_semaphore_key.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@ToString
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Entity
@Table(
        uniqueConstraints = {
                @UniqueConstraint(
                        name = "volume_server_semaphore_key",
                        columnNames = {"share_network_id", "backend_host_id"}
                )
        }
)
public class VolumeServerSemaphore extends AbstractEntityCommon {

    @Id
    @Column(name = "id")
    @Builder.Default
    private final String id = UUID.randomUUID().toString();

    // The explicit column names must match the names listed in the unique constraint above.
    @Column(name = "share_network_id")
    private String shareNetworkId;

    @Column(name = "backend_host_id")
    private String backendHostId;
}
