/*
 * Serves volume endpoints whose path carries a project id and an availability zone name, and
 * resolves the caller into a UserInfoDTO through @UserInfo. Create picks snapshot-based or plain
 * creation depending on whether a snapshot parameter is present. It keeps only the binding errors
 * relevant to that mode and answers 202 Accepted with the resulting detail. Delete also answers
 * 202, echoing the volume id. List, detail and patch return the service result directly.
 */
package com.example.ktnas.controller;

import com.example.ktnas.annotation.UserInfo;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.dto.self.request.volume.patch.VolumePatchDTO;
import com.example.ktnas.dto.self.response.volume.get.VolumeDetailDTO;
import com.example.ktnas.dto.self.response.volume.get.VolumeListDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.service.SnapshotVolumeService;
import com.example.ktnas.service.VolumeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("/v1/{projectId}/{availabilityZoneName}/volumes")
@Api(tags = "NAS volume CRUD API")
public class VolumeController {
    private static final Logger log = LoggerFactory.getLogger(VolumeController.class);
    private final SnapshotVolumeService snapshotVolumeService;
    private final VolumeService volumeService;

    @ApiOperation(value = "volume 생성", notes = "volume 을 생성 합니다.")
    @PostMapping("")
    public ResponseEntity<VolumeDetailDTO> create(@PathVariable("projectId") String projectId,
                                                  @PathVariable("availabilityZoneName") String availabilityZoneName,
                                                  @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                                  @Valid @RequestBody VolumeCreateRequestDTO volumeCreateRequestDTO,
                                                  BindingResult bindingResult) {
        // A non-null snapshot parameter selects the snapshot path. Any request without one goes
        // through plain volume creation.
        if (volumeCreateRequestDTO.getSnapshotParameter() != null) {
            List<FieldError> fieldErrors = volumeCreateRequestDTO.getFieldErrorForSnapshotVolumeCreate(bindingResult);
            // A single remaining error is enough to reject the request. Each error is logged at
            // debug level, and the whole list's toString becomes the exception message, so the
            // service is not called.
            if (fieldErrors.size() >= 1) {
                for (FieldError fieldError : fieldErrors) {
                    log.debug(fieldError.toString());
                }
                throw CustomBadRequestException.builder().message(fieldErrors.toString()).build();
            }
            // Snapshot-based creation is delegated to SnapshotVolumeService with the caller and
            // the zone name, and the result is wrapped in 202 Accepted.
            return ResponseEntity.accepted().body(snapshotVolumeService.create(userInfoDTO, volumeCreateRequestDTO, availabilityZoneName));
        } else {
            // This is the same check as the snapshot branch, but it uses the plain-creation subset
            // of binding errors.
            List<FieldError> fieldErrors = volumeCreateRequestDTO.getFieldErrorForVolumeCreate(bindingResult);
            if (fieldErrors.size() >= 1) {
                for (FieldError fieldError : fieldErrors) {
                    log.debug(fieldError.toString());
                }
                throw CustomBadRequestException.builder().message(fieldErrors.toString()).build();
            }
            return ResponseEntity.accepted().body(volumeService.create(userInfoDTO, volumeCreateRequestDTO, availabilityZoneName));
        }
    }

    @ApiOperation(value = "volume 삭제")
    @DeleteMapping("/{volumeId}")
    public ResponseEntity<String> delete(@PathVariable("projectId") String projectId,
                                         @PathVariable("availabilityZoneName") String availabilityZoneName,
                                         @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                         @PathVariable("volumeId") String volumeId
    ) {
        // If the service throws, the 202 response below is never built and the exception
        // propagates. Only a completed call echoes the id back.
        volumeService.delete(volumeId, userInfoDTO, availabilityZoneName);
        return ResponseEntity.accepted().body(volumeId);
    }

    @ApiOperation(value = "volume 조회")
    @GetMapping("")
    public Page<VolumeListDTO> get(@PathVariable("projectId") String projectId,
                                                        @PathVariable("availabilityZoneName") String availabilityZoneName,
                                                        @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                                        Pageable pageable) {
        // The caller's user info and zone name go to the service along with the page request, and
        // the service's Page is returned as is.
        return volumeService.getList(userInfoDTO, availabilityZoneName, pageable);
    }

    @ApiOperation(value = "volume 상세 조회")
    @GetMapping("/{volumeId}")
    public VolumeDetailDTO volumeDetail(@PathVariable("projectId") String projectId,
                                              @PathVariable("availabilityZoneName") String availabilityZoneName,
                                              @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                              @PathVariable("volumeId") String volumeId) {
        return volumeService.getVolumeDetail(userInfoDTO, availabilityZoneName, volumeId);
    }

    @ApiOperation(value = "volume 정보 수정")
    @PatchMapping("/{volumeId}")
    public VolumeDetailDTO patch(@PathVariable("projectId") String projectId,
                                 @PathVariable("availabilityZoneName") String availabilityZoneName,
                                 @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                 @PathVariable("volumeId") String volumeId,
                                 @Valid @RequestBody VolumePatchDTO volumePatchDTO) {
        // The patch body is @Valid without a BindingResult, so a validation failure makes Spring
        // throw MethodArgumentNotValidException before this method runs.
        return volumeService.patch(userInfoDTO, availabilityZoneName, volumeId, volumePatchDTO);
    }

    /**
     * Both services arrive through constructor injection and are used only by create; every other
     * handler uses only volumeService.
     */
    public VolumeController(final SnapshotVolumeService snapshotVolumeService, final VolumeService volumeService) {
        this.snapshotVolumeService = snapshotVolumeService;
        this.volumeService = volumeService;
    }
}
