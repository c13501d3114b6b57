/*
 * Maps a NAS LIF row with its IP, node and iSCSI flag, tied lazily to one volume server and hidden
 * from queries unless delete_yn is 'N'.
 */
package com.example.ktnas.domain;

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
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Where;

@Entity
@Where(clause = "delete_yn = 'N'")
@Builder
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Data
public class NasLif extends AbstractEntityCommon {

    @Id
    @Column(name="nas_lif_id")
    @Builder.Default
    private String id = UUID.randomUUID().toString();

    @JsonBackReference
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "volume_server_id")
    private VolumeServer volumeServer;
    private String lifIp;
    private String node;
    /**
     * Boxed, so it may be null as well as true or false.
     */
    private Boolean iscsiLif;

}
