/*
 * Request body for a share network; none of its fields is validated.
 */
package com.example.ktnas.dto.self.request.sharenetwork.post;

import lombok.Data;

@Data
public class ShareNetworkPostRequestDTO {
    private String neutronNetworkId;
    private String vlanId;
    private String cidr;
}
