/*
 * Maps a backend host row with its address, CLI and API credentials, port name and disk type,
 * linked lazily to an availability zone and a storage machine. Queries see only rows whose
 * delete_yn is 'N', and delete() flags the row rather than removing it. Equality and hash code
 * rest solely on the id fixed at construction.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.example.ktnas.enums.NasDiskType;
import com.fasterxml.jackson.annotation.JsonBackReference;

import java.util.Objects;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Where;

@Entity
@Where(clause = "delete_yn = 'N'")
@Builder
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Data
public class BackendHost extends AbstractEntityCommon {

    /**
     * Set at construction, before any save, so equals and hashCode give the same result before and
     * after persisting.
     */
    @Id
    @Column(name="backend_host_id")
    @Builder.Default
    private final String id = UUID.randomUUID().toString();

    private String hostName;

    private String backendIp;

    // cli, api 계정 및 비밀번호
    private String cliAccountId;
    private String cliPassword;
    private String apiAccountId;
    private String apiPassword;

    private String portName; // 사용할 포트명
    @Enumerated(EnumType.STRING)
    private NasDiskType nasDiskType;

    /**
     * Jackson omits this back link when serializing, which keeps output from looping through the
     * parent; the zone itself loads only when first accessed.
     */
    @JsonBackReference
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="availability_zone_id")
    private AvailabilityZone availabilityZone;

    @JsonBackReference
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="storage_machine_info_id")
    private StorageMachineInfo storageMachineInfo;

    /**
     * Enum identity comparison, so a null argument matches only a host whose disk type is also
     * null.
     */
    public boolean diskTypeIs(NasDiskType nasDiskType) {
        return this.nasDiskType == nasDiskType;
    }

    public void delete() {
        super.setDeleteYn(Deleted.Y);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        BackendHost that = (BackendHost) o;
        return Objects.equals(this.id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }
}
