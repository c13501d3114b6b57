/*
 * Holds a single CIDR string; Lombok @Data supplies accessors, equality and toString.
 */
package com.example.ktnas.dto.openstack.self;

import lombok.Data;

@Data
public class NeutronCidrDTO {
  String cidr;
}
