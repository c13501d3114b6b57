/*
 * Wraps the subnet object of a Neutron subnet response, keeping only its CIDR.
 */
package com.example.ktnas.dto.openstack.response;

import com.example.ktnas.dto.openstack.self.NeutronCidrDTO;
import lombok.Data;

@Data
public class NeutronSubnetDetailDTO {
  NeutronCidrDTO subnet;
}
