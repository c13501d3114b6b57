/*
 * JPA entity for an availability zone, soft-deleted through the inherited flag. The @Where clause
 * makes Hibernate skip rows whose delete_yn is not 'N' in queries and collection loads. The zone
 * owns a lazily loaded list of ShareNetwork entities, which are mapped by their availabilityZone
 * field and persisted together with the zone.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Where;

/**
 * Lombok 사용시 toString, equals, hashcode 내부에서 lazy 로딩하는 컬럼(shareNetworkList)을 사용하므로 호출 시 유의해야함
 */
@Where(clause = "delete_yn = 'N'")
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Builder
@Entity
@ToString
public class AvailabilityZone extends AbstractEntityCommon {
    @Id
    @Column(name = "availability_zone_id")
    @Builder.Default
    private final String id = UUID.randomUUID().toString();

    private String availabilityZoneName;

    /**
     * SUBSELECT means the first access loads the networks for every zone from the same query in
     * one extra select. Only PERSIST cascades, so merging or removing a zone leaves its networks
     * alone.
     */
    @JsonManagedReference
    @Fetch(FetchMode.SUBSELECT)
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "availabilityZone", cascade = CascadeType.PERSIST)
    private List<ShareNetwork> shareNetworkList;

    public void delete() {
        super.setDeleteYn(Deleted.Y);
    }

}
