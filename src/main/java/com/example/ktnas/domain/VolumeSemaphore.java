/*
 * Stores a persisted record linking a share network, a backend host and a volume, with an id taken
 * from a random UUID when the object is created. delete() only flips the soft-delete flag, and the
 * @Where clause then hides the row from entity loads and queries.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;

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

@Getter
@Setter
@Builder
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@ToString
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Entity
@Where(clause = "delete_yn = 'N'")
public class VolumeSemaphore extends AbstractEntityCommon {

    @Id
    @Column(name = "id")
    @Builder.Default
    private final String id = UUID.randomUUID().toString();

    private String shareNetworkId;

    private String backendHostId;

    private String volumeId;

    /**
     * Soft delete: the row stays in the table, but it no longer matches delete_yn = 'N'.
     */
    public void delete(){
        this.setDeleteYn(Deleted.Y);
    }
}
