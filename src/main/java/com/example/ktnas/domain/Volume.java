/*
 * Persists one storage volume row and moves it through its lifecycle. of() builds a CREATING
 * volume from a create request, deriving the storage-side name from the volume id and the mount
 * path from that name. The change methods then move it to ACTIVE or ERROR, detaching() marks it
 * DELETING, and detach() ends with DELETED plus the soft-delete flag. The volume belongs lazily to
 * a VolumeServer and owns its snapshots, whose persist and remove cascade from it. Rows whose
 * delete flag is not 'N' drop out of entity queries through the class-level filter.
 */
package com.example.ktnas.domain;

import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.enums.Deleted;
import com.example.ktnas.enums.NasDiskType;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.enums.UsagePlanType;
import com.example.ktnas.enums.VolumeStatus;
import com.example.ktnas.utils.NetAppNamingMapper;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Where;
import org.springframework.util.ObjectUtils;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Entity
@Where(clause = "delete_yn = 'N'")
@Table(indexes = {
        @Index(name = "i_share_network_id", columnList = "share_network_id")
})
public class Volume extends AbstractEntityCommon {

    // Column volume_id; final, so it is only set through a constructor, the builder or JPA
    // loading.
    @Id
    @Column(name = "volume_id")
    private final String id;
    private String userVolumeName; // 사용자가 등록한 이름
    private String netappVolumeName; // 실제 생성된 볼륨의 이름
    private String qosPolicyUuid;

    @Enumerated(EnumType.STRING)
    private NasProtocolType nasProtocolType;
    // Taken from the request's giga size in of(); a primitive, so it is zero when the builder is
    // not given one.
    private int volumeSize;

    @Enumerated(EnumType.STRING)
    private VolumeStatus volumeStatus;

    private String aggregate;
    private String node;

    // Left null by of(); volumeIsAttached() reads only this field.
    private String netappVolumeUuid;

    private String lunId;
    private String igroupId;

    private String mountPath;
    @Enumerated(EnumType.STRING)
    private NasDiskType diskType;
    @Enumerated(EnumType.STRING)
    private UsagePlanType usagePlanType;
    @Column(name = "share_network_id")
    private String shareNetworkId;

    // Lazy and a JSON back reference, so serializing a volume leaves its server out, while
    // serializing the server includes its volumes.
    @JsonBackReference
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "volume_server_id")
    private VolumeServer volumeServer;

    // Snapshots hold the foreign key (mappedBy volume); the REMOVE cascade fires only on entity
    // removal, not on the soft delete done by detach().
    @JsonManagedReference
    @OneToMany(mappedBy = "volume", cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private List<VolumeSnapshot> volumeSnapshotList;

    // The request's volume id is used both as the entity id and as the input for the storage name,
    // which in turn yields the mount path; qos, aggregate, node, uuid, lun and igroup fields stay
    // null.
    public static Volume of(VolumeCreateRequestDTO volumeCreateRequestDTO) {
        String netAppVolumeName = NetAppNamingMapper.extractVolumeName(volumeCreateRequestDTO.getVolumeId());
        String netAppMountPath = NetAppNamingMapper.extractMountPath(netAppVolumeName);
        return Volume.builder()
                .id(volumeCreateRequestDTO.getVolumeId())
                .userVolumeName(volumeCreateRequestDTO.getUserVolumeName())
                .nasProtocolType(volumeCreateRequestDTO.getProtocol())
                .volumeSize(volumeCreateRequestDTO.getSizeGiga())
                .volumeStatus(VolumeStatus.CREATING)
                .diskType(volumeCreateRequestDTO.getNasDiskType())
                .netappVolumeName(netAppVolumeName)
                .mountPath(netAppMountPath)
                .usagePlanType(volumeCreateRequestDTO.getUsagePlanType())
                .shareNetworkId(volumeCreateRequestDTO.getShareNetworkId())
                .build();
    }

    public void changeVolumeStatusToActive() {
        this.volumeStatus = VolumeStatus.ACTIVE;
    }

    public void changeVolumeStatusToError() {
        this.volumeStatus = VolumeStatus.ERROR;
    }

    // The server call sees this volume already marked DELETED; getVolumeServer() must be non-null
    // or this throws NullPointerException, and once the delete flag is flushed the row is hidden
    // from later queries by the class filter.
    public void detach() {
        this.volumeStatus = VolumeStatus.DELETED;
        this.getVolumeServer().detachVolume(this);
        this.setDeleteYn(Deleted.Y);
    }

    // While DELETING, VolumeListManager no longer counts the volume as active, since it counts
    // only CREATING and ACTIVE.
    public void detaching() {
        this.volumeStatus = VolumeStatus.DELETING;
    }

    // ObjectUtils.isEmpty treats null and an empty string alike, so the volume counts as attached
    // only once a non-empty storage uuid is stored.
    public boolean volumeIsAttached() {
        return !ObjectUtils.isEmpty(this.netappVolumeUuid);
    }

    // Only protocol, aggregate, node and disk type are copied. Name, size, status and ids stay as
    // they are, read through the getters since the base volume may be a lazy proxy. The annotation
    // keeps JSON binding from treating this as a property setter.
    @JsonIgnore
    public void setVolumePropertiesFromBaseVolume(Volume baseVolume) {
        this.nasProtocolType = baseVolume.getNasProtocolType();
        this.aggregate = baseVolume.getAggregate();
        this.node = baseVolume.getNode();
        this.diskType = baseVolume.getDiskType();
    }

    private static String defaultId() {
        return UUID.randomUUID().toString();
    }

    // The builder calls this constructor; it copies every argument as given, with no defaults or
    // checks, so of() has to supply status and names itself.
    @lombok.Builder
    public Volume(final String id, final String userVolumeName, final String netappVolumeName, final String qosPolicyUuid, final NasProtocolType nasProtocolType, final int volumeSize, final VolumeStatus volumeStatus, final String aggregate, final String node, final String netappVolumeUuid, final String lunId, final String igroupId, final String mountPath, final NasDiskType diskType, final UsagePlanType usagePlanType, final String shareNetworkId, final VolumeServer volumeServer, final List<VolumeSnapshot> volumeSnapshotList) {
        this.id = id;
        this.userVolumeName = userVolumeName;
        this.netappVolumeName = netappVolumeName;
        this.qosPolicyUuid = qosPolicyUuid;
        this.nasProtocolType = nasProtocolType;
        this.volumeSize = volumeSize;
        this.volumeStatus = volumeStatus;
        this.aggregate = aggregate;
        this.node = node;
        this.netappVolumeUuid = netappVolumeUuid;
        this.lunId = lunId;
        this.igroupId = igroupId;
        this.mountPath = mountPath;
        this.diskType = diskType;
        this.usagePlanType = usagePlanType;
        this.shareNetworkId = shareNetworkId;
        this.volumeServer = volumeServer;
        this.volumeSnapshotList = volumeSnapshotList;
    }

    // No-arg constructor for JPA; since id is final it still needs a value here, a random UUID,
    // which Hibernate overwrites through field access when loading a stored row.
    protected Volume() {
        this.id = defaultId();
    }

    public static class VolumeBuilder {
        // a random UUID is used unless an id is set explicitly
        private String id = defaultId();
    }
}
