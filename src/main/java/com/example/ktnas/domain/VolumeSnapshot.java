/*
 * JPA entity for a snapshot of a volume. It holds the user-facing name, the name used on NetApp
 * and a lazy link to its Volume. Deletion is soft: delete sets the flag, and the Where clause then
 * hides the row from queries on this entity.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.fasterxml.jackson.annotation.JsonBackReference;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Where;

/**
 * Soft-deleted snapshots, with delete_yn not 'N', are filtered from every query on this entity.
 */
@Entity
@Getter
@Setter
@Builder
@EqualsAndHashCode(callSuper = false, exclude = "volume")
@ToString(exclude = "volume")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Where(clause = "delete_yn = 'N'")
public class VolumeSnapshot extends AbstractEntityCommon {
    @Id
    @Column(name = "volume_snapshot_id")
    @Builder.Default
    private final String id = UUID.randomUUID().toString();
    private String userSnapshotName;
    private String snapshotNetappName;

    /**
     * JsonBackReference leaves this side out of JSON output, so a volume's snapshots do not
     * serialize back into the volume. Keeping volume out of equals, hashCode and toString also
     * stops those methods from loading the lazy link.
     */
    @JsonBackReference
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "volume_id")
    private Volume volume;

    public void delete() {
        // Only the flag changes and the row stays. The change is written when the managed entity
        // is flushed.
        super.setDeleteYn(Deleted.Y);
    }
}
