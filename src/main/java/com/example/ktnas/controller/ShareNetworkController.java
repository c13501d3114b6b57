/*
 * Serves REST endpoints for share networks within a project and availability zone. Each handler
 * delegates to one ShareNetworkService method. Create, delete and detail return the service's
 * ResponseEntity unchanged, and the list returns a Page of ShareNetworkDetailDTO. Delete, list and
 * detail pass the caller's UserInfoDTO and the zone name, while create passes the projectId, the
 * zone name and the request body.
 */
package com.example.ktnas.controller;

import com.example.ktnas.annotation.UserInfo;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.sharenetwork.post.ShareNetworkPostRequestDTO;
import com.example.ktnas.dto.self.response.sharenetwork.get.ShareNetworkDetailDTO;
import com.example.ktnas.service.ShareNetworkService;

import io.swagger.annotations.Api;
import io.swagger.v3.oas.annotations.Operation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping({"/v1/{projectId}/{availabilityZoneName}/share-networks"})
@Api(tags = {"share network management API"})
public class ShareNetworkController{

    private static final Logger log = LoggerFactory.getLogger(ShareNetworkController.class);

    private final ShareNetworkService shareNetworkService;

    @Operation(summary = "share network 생성")
    @PostMapping("")
    public ResponseEntity shareNetworkPost(@PathVariable("projectId") String projectId,
                                           @PathVariable("availabilityZoneName") String availabilityZoneName,
                                           @RequestBody ShareNetworkPostRequestDTO shareNetworkPostRequestDTO) {
        // The service receives the projectId, the zone name and the raw body, and it builds the
        // ResponseEntity, status included.
        return shareNetworkService.createShareNetwork(projectId, availabilityZoneName, shareNetworkPostRequestDTO);
    }

    @Operation(summary = "share network 삭제")
    @DeleteMapping({"/{shareNetworkId}"})
    public ResponseEntity shareNetworkDelete(@PathVariable("projectId") String projectId,
                                             @PathVariable("availabilityZoneName") String availabilityZoneName,
                                             @PathVariable("shareNetworkId") String shareNetworkId,
                                             @ApiIgnore @UserInfo UserInfoDTO userInfoDTO) {
        // The service takes its arguments as user, share network id and then zone name, which
        // differs from the path order. Both ids are Strings, so swapping them would still compile.
        return shareNetworkService.deleteShareNetwork(userInfoDTO, shareNetworkId, availabilityZoneName);
    }

    @Operation(summary = "share network 조회")
    @GetMapping("")
    public Page<ShareNetworkDetailDTO> shareNetworkGet(Pageable pageable,
                                                       @PathVariable("projectId") String projectId,
                                                       @PathVariable("availabilityZoneName") String availabilityZoneName,
                                                       @ApiIgnore @UserInfo UserInfoDTO userInfoDTO) {
        // Spring resolves the Pageable from the page, size and sort query parameters, and the
        // service receives it together with the caller and the zone name.
        return shareNetworkService.getShareNetwork(pageable, userInfoDTO, availabilityZoneName);
    }

    @Operation(summary = "share network 상세 조회")
    @GetMapping("/{shareNetworkId}")
    public ResponseEntity shareNetworkDetail(@PathVariable("projectId") String projectId,
                                             @PathVariable("shareNetworkId") String shareNetworkId,
                                             @PathVariable("availabilityZoneName") String availabilityZoneName,
                                             @ApiIgnore @UserInfo UserInfoDTO userInfoDTO) {
        // The arguments follow the same order as in delete: user, share network id, zone name.
        // Because both ids are Strings, the compiler would not catch a swap.
        return shareNetworkService.getShareNetworkDetail(userInfoDTO, shareNetworkId, availabilityZoneName);
    }

    // Spring supplies the service through this constructor, the only one declared.
    public ShareNetworkController(final ShareNetworkService shareNetworkService) {
        this.shareNetworkService = shareNetworkService;
    }
}
