/*
 * Builds a read-only view of a ShareNetwork, holding its network ids, addressing, VLAN, owning
 * user, availability zone and its volume servers converted to DTOs. The from() method reads these
 * values once through the ShareNetwork getters and passes them to the Lombok builder. The builder
 * then calls the package-private constructor. All fields except the volume server list are final,
 * so Lombok creates a setter only for that list.
 */
package com.example.ktnas.dto.self.response.sharenetwork.get;

import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.dto.openstack.self.VolumeServerDTO;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@EqualsAndHashCode
@ToString
public class ShareNetworkDetailDTO {
    private final String id;
    private final String neutronNetworkId;
    private final String subnetMask;
    private final String cidr;
    private final String vlanId;
    private final String nasUserId;
    private final String availabilityZoneName;
    /**
     * Spelled differently from availabilityZoneName; the builder method and getter use this exact
     * spelling.
     */
    private final String avaliabilityZoneId;
   

    private List<VolumeServerDTO> volumeServerList;

    public static ShareNetworkDetailDTO from(ShareNetwork shareNetwork) {
    	return ShareNetworkDetailDTO.builder()
                .id(shareNetwork.getId())
                .neutronNetworkId(shareNetwork.getNeutronNetworkId())
                .vlanId(shareNetwork.getVlanId())
                .cidr(shareNetwork.getCidr())
                .subnetMask(shareNetwork.getSubnetMask())
                .nasUserId(shareNetwork.getNasUser().getId())
                .avaliabilityZoneId(shareNetwork.getAvailabilityZone().getId())
                .availabilityZoneName(shareNetwork.getAvailabilityZone().getAvailabilityZoneName())
                .volumeServerList(Optional.ofNullable(shareNetwork.getVolumeServerList())
                		.orElseGet(Collections::emptyList)
                		.stream()
                		.filter(Objects::nonNull)
                		.map(volumeServer -> VolumeServerDTO.from(volumeServer))
                		.collect(Collectors.toList())
                		)
                .build();
    }
    
    
    /**
     * Lombok's builder passes values in field declaration order, so the parameters must stay in
     * this order. All of them are Strings except the list, so a reordering would swap values
     * without a compile error.
     */
    ShareNetworkDetailDTO(String id,
    		String neutronNetworkId,
    		String subnetMask,
    		String cidr,
    		String vlanId,
    		String nasUserId,
    		String availabilityZoneName,
    		String avaliabilityZoneId,
    		List<VolumeServerDTO> volumeServerList
            ) {
    	this.id = id;
    	this.neutronNetworkId = neutronNetworkId;
        this.subnetMask = subnetMask;
        this.cidr = cidr;
        this.vlanId = vlanId;
        this.nasUserId = nasUserId;
        this.availabilityZoneName = availabilityZoneName;
        this.avaliabilityZoneId = avaliabilityZoneId;
        this.volumeServerList = volumeServerList;
    }
   
}
