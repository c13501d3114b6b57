/*
 * Maps a JPA entity that records a server provisioning under a string id, tied to a backend host
 * by its id. Rows marked deleted are filtered out of Hibernate loads for this entity.
 */
package com.example.ktnas.domain;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.hibernate.annotations.Where;

@Entity
@Where(clause = "delete_yn = 'N'")
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
public class ServerProvisioning extends AbstractEntityCommon {
    @Id
    @Column(name = "server_provisioning_id")
    @Builder.Default
    private String id = UUID.randomUUID().toString();

    /**
     * Stored as a plain string id with default column naming, not as an association to a host
     * entity.
     */
    private String backendHostId;

}
