/*
 * Models a persisted volume server owned by a share network, together with its network interfaces
 * and the volumes it holds. Volume counting, per-protocol listing, detaching and the emptiness
 * check are all delegated to the embedded VolumeListManager. from() creates an unattached
 * instance. setNetAppInfo() then derives the names through NetAppNamingMapper. vserverIsAttached()
 * reports whether a backend uuid has been recorded. Deleted rows stay in the table but are
 * filtered out by the @Where clause.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.utils.NetAppNamingMapper;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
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
import org.springframework.util.ObjectUtils;

@Getter
@Setter
@Builder
@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Entity
@Where(clause = "delete_yn = 'N'")
public class VolumeServer extends AbstractEntityCommon {

    /**
     * Built with a random UUID string, so the id exists before the entity is persisted.
     */
    @Id
    @Column(name = "volume_server_id")
    @Builder.Default
    private final String id = UUID.randomUUID().toString();

    private String volumeServerName;

    private String netappVolumeServerUuid;

    private String ipspaceName;

    private String broadcastDomainName;

    private String portName;

    private String backendHostId;

    /**
     * Left out of Jackson output so that serializing the network does not loop back through this
     * server.
     */
    @JsonBackReference
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "share_network_id")
    private ShareNetwork shareNetwork;

    /**
     * Starts as a fresh instance, so the delegating methods below work on a newly built server
     * too.
     */
    @Builder.Default
    private VolumeListManager volumeListManager = new VolumeListManager();

    /**
     * Interfaces are saved and removed together with this server. SUBSELECT loads the lists for
     * all servers fetched by one query in a single extra query.
     */
    @JsonManagedReference
    @Fetch(FetchMode.SUBSELECT)
    @OneToMany(mappedBy = "volumeServer", cascade = { CascadeType.PERSIST, CascadeType.REMOVE })
    private List<NasLif> nasLifList;

    /**
     * Sets only the network and the host. The uuid stays null, so vserverIsAttached() returns
     * false until it is assigned.
     */
    public static VolumeServer from(ShareNetwork shareNetwork, String backendHostId){
        return VolumeServer.builder().shareNetwork(shareNetwork).backendHostId(backendHostId).build();
    }

    /**
     * ObjectUtils.isEmpty is true for both null and "", so either value counts as not attached.
     */
    public boolean vserverIsAttached(){
        return !ObjectUtils.isEmpty(this.netappVolumeServerUuid);
    }

    public void detachVolume(Volume volume){
        this.volumeListManager.remove(volume);
    }

    public long countOfVolumeByType(NasProtocolType nasProtocolType){
        return this.volumeListManager.countOfVolumeByType(nasProtocolType);
    }

    public List<Volume> getMutableListByNasProtocolType(NasProtocolType nasProtocolType){
        return this.volumeListManager.getMutableListByNasProtocolType(nasProtocolType);
    }


    public boolean vserverIsEmpty(){
        return this.volumeListManager.vserverIsEmpty();
    }

    public void delete(){
        this.setDeleteYn(Deleted.Y);
    }

    /**
     * shareNetwork must already be set, because the ipspace name is taken from its neutron network
     * id. The broadcast domain and vserver names come from the neutronNetworkId argument instead.
     */
    public void setNetAppInfo(String neutronNetworkId,
                              String portName,
                              String vlanId,
                              String backendHostId){
        this.broadcastDomainName = NetAppNamingMapper.extractBroadcastDomainName(neutronNetworkId);
        this.ipspaceName = NetAppNamingMapper.extractIpSpaceName(this.shareNetwork.getNeutronNetworkId());
        this.portName = NetAppNamingMapper.extractVlanName(portName, vlanId);
        this.volumeServerName = NetAppNamingMapper.extractVserverName(neutronNetworkId);
        this.backendHostId = backendHostId;
    }
}
