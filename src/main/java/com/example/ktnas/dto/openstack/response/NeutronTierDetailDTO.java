/*
 * Wraps the network object of a Neutron network response in the VLAN-carrying DTO.
 */
package com.example.ktnas.dto.openstack.response;

import com.example.ktnas.dto.openstack.self.NeutronSubnetVlanDTO;
import lombok.Data;

@Data
public class NeutronTierDetailDTO {
    NeutronSubnetVlanDTO network;
}
