/*
 * Maps a Neutron network's subnets list, project_id and provider:segmentation_id, renaming the
 * last to a string vlanId.
 */
package com.example.ktnas.dto.openstack.self;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class NeutronSubnetVlanDTO {
    private List<String> subnets;
    @JsonProperty("provider:segmentation_id")
    private String vlanId;
    private String project_id;
}
