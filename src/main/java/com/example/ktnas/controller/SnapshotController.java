/*
 * Serves REST endpoints for snapshots under a project and availability-zone path: create, delete,
 * paged list and detail. Each handler passes the caller's UserInfoDTO and the zone name to one
 * SnapshotService method. The UserInfoDTO comes in through @UserInfo and is hidden from Swagger by
 * @ApiIgnore. Creation is the only handler here that validates a request body.
 */
package com.example.ktnas.controller;

import com.example.ktnas.annotation.UserInfo;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.snapshot.post.SnapshotPostRequestDTO;
import com.example.ktnas.dto.self.response.snapshot.get.SnapshotDetailDTO;
import com.example.ktnas.dto.self.response.snapshot.get.SnapshotListDTO;
import com.example.ktnas.dto.self.response.snapshot.post.SnapshotPostResponseDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.service.SnapshotService;

import java.util.stream.Collectors;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping({"/v1/{projectId}/{availabilityZoneName}/snapshots"})
@Api(tags = {"snapshot management API"})
public class SnapshotController {

    private static final Logger log = LoggerFactory.getLogger(SnapshotController.class);

    private final SnapshotService snapshotService;

    // A BindingResult after the validated body keeps failures from rejecting the request, so
    // they are rethrown here as a bad request before the service is called.
    @ApiOperation(value = "snapshot 생성", notes = "snapshot을 생성 합니다.")
    @PostMapping("")
    public SnapshotPostResponseDTO snapshotPost(@PathVariable("projectId") String projectId,
                                                @PathVariable("availabilityZoneName") String availabilityZoneName,
                                                @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                                @Validated @RequestBody SnapshotPostRequestDTO snapshotPostRequestDTO,
                                                BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            // Every error's default message is joined with commas, so errors "a" and "b" give
            // "Wrong Request Parameters. (a,b)".
            throw CustomBadRequestException.builder()
                    .message(String.format("Wrong Request Parameters. (%s)", bindingResult.getAllErrors().stream().map(error -> error.getDefaultMessage()).collect(Collectors.joining(",")))).build();
        }
        // The service's post response DTO becomes the body returned to the client.
        return snapshotService.create(userInfoDTO, availabilityZoneName, snapshotPostRequestDTO);
    }

    @ApiOperation("snapshot 삭제")
    @DeleteMapping({"/{snapshotId}"})
    public String snapshotDelete(@PathVariable("projectId") String projectId,
                                 @PathVariable("availabilityZoneName") String availabilityZoneName,
                                 @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                 @PathVariable("snapshotId") String snapshotId) {
        // The service's outcome is not inspected here, so a failed delete can reach the client
        // only as an exception thrown from SnapshotService.delete.
        snapshotService.delete(userInfoDTO, availabilityZoneName, snapshotId);
        // The handler returns null, so a delete that completes without an exception produces an
        // empty response body.
        return null;
    }

    @ApiOperation("snapshot 조회")
    @GetMapping("")
    public Page<SnapshotListDTO> snapshotGet(@PathVariable("projectId") String projectId,
                                             @PathVariable("availabilityZoneName") String availabilityZoneName,
                                             @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                             Pageable pageable) {
        // Spring builds the Pageable from the page, size and sort query parameters. The service
        // returns a Page of list DTOs, so paging data comes back with the entries.
        return snapshotService.getList(userInfoDTO, availabilityZoneName, pageable);
    }

    @ApiOperation("snapshot 상세 조회")
    @GetMapping("/{snapshotId}")
    public SnapshotDetailDTO snapshotDetail(@PathVariable("projectId") String projectId,
                                            @PathVariable("availabilityZoneName") String availabilityZoneName,
                                            @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                            @PathVariable("snapshotId") String snapshotId) {
        // Detail is served by getVolumeSnapshot, which receives the user, the zone name and the
        // snapshot id from the path.
        return snapshotService.getVolumeSnapshot(userInfoDTO, availabilityZoneName, snapshotId);
    }

    // Spring supplies the service through this constructor, the only one declared.
    public SnapshotController(final SnapshotService snapshotService) {
        this.snapshotService = snapshotService;
    }
}
