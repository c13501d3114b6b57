/*
 * Accepts a JSON NeutronTierDetailDTO at POST /test1, reads the first entry of its network's
 * subnet list, logs that entry and returns it as the response body with status 200 OK.
 */
package com.example.ktnas.controller;

import com.example.ktnas.dto.openstack.response.NeutronTierDetailDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TestController {
    private static final Logger log = LoggerFactory.getLogger(TestController.class);

    @PostMapping(value = "/test1", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> handle(@RequestBody NeutronTierDetailDTO neutronTierDetailDTO) {
        String subnet = neutronTierDetailDTO
                .getNetwork()
                .getSubnets()
                .get(0);
        // This reads the same element again, so the logged value always matches the returned body.
        log.info("{}", neutronTierDetailDTO.getNetwork().getSubnets().get(0));
        return ResponseEntity.status(HttpStatus.OK).body(subnet);
    }
}
