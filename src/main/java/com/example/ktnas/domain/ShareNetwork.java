/*
 * Maps a share network row to its owning user, its availability zone and its volume servers, and
 * checks whether an IP lies in the network's CIDR range. A new instance gets a random UUID id,
 * either from the no-arg constructor or from the builder when the builder's id was never called.
 */
package com.example.ktnas.domain;

import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.utils.ParseIPHelper;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Where;

/**
 * Hibernate adds this condition to entity loads, so rows whose delete_yn is not 'N' are never
 * returned as this entity.
 */
@Where(clause =  "delete_yn = 'N'")
@AllArgsConstructor
@Getter
@Setter
@Entity
@EqualsAndHashCode(callSuper = false)
@ToString
@Builder
public class ShareNetwork extends AbstractEntityCommon {
    @Id
    @Column(name="share_network_id")
    private String id;
    private String neutronNetworkId;
    private String vlanId;
    private String cidr;
    private String subnetMask;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="nas_user_id")
    @JsonBackReference
    private NasUser nasUser;
    /**
     * Persisting or removing a network cascades to its volume servers; SUBSELECT loads the lists
     * of every network fetched together in one extra query.
     */
    @JsonManagedReference
    @Fetch(value = FetchMode.SUBSELECT)
    @OneToMany(mappedBy = "shareNetwork", cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private List<VolumeServer> volumeServerList;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="availability_zone_id")
    @JsonBackReference
    private AvailabilityZone availabilityZone;
    private static String defaultId(){
        return UUID.randomUUID().toString();
    }

    // A new entity starts with a random id
    protected ShareNetwork() {
        this.id = defaultId();
    }

    /**
     * Turns the CIDR into a numeric START..END range and the IP into a number; both ends count as
     * inside, and an IP out of range throws a bad-request exception instead of returning a result.
     */
    public void ipIsInSubnet(final String ip) {
        Map<String, Long> map = ParseIPHelper.getRangeByCIDR(this.cidr);

        long ipLong = ParseIPHelper.ipToLong(ip);

        if (!(map.get("START") <= ipLong && map.get("END") >= ipLong)) {
            throw CustomBadRequestException.builder()
                    .message("볼륨 생성할 IP 범위가 맞지 않습니다.")
                    .build();
        }
    }

    /**
     * Replaces the Lombok-generated id setter and build method: an id set through id(), even null,
     * is kept as given, while an unset id gets a fresh UUID.
     */
    public static class ShareNetworkBuilder {
        private boolean idSet ;
        private String id;
        public ShareNetworkBuilder id(String id) {
            this.id = id;
            this.idSet = true;
            return this;
        }
        public ShareNetwork build() {
            String id = this.idSet ? this.id : defaultId();
            return new ShareNetwork(id, neutronNetworkId, vlanId, cidr, subnetMask, nasUser, volumeServerList, availabilityZone);
        }
    }
}
