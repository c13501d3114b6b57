/*
 * Exposes admin REST endpoints under /v1/storages to create, delete, list and fetch storage
 * machine records, and each handler hands its input straight to StorageMachineInfoService. Only
 * the create path checks validation results itself. It turns binding errors into a bad-request
 * exception before the service is called. The other handlers pass path or paging input through
 * unchanged. The injected service is the only state the handlers share.
 */
package com.example.ktnas.controller;

import com.example.ktnas.dto.self.request.storage.post.StorageMachineInfoDTO;
import com.example.ktnas.dto.self.response.storage.get.StorageMachineListResponseDTO;
import com.example.ktnas.dto.self.response.storage.post.StorageMachineInfoResponseDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.service.StorageMachineInfoService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/storages")
@Api(tags = "storage machine CRUD API(Admin Function)")
public class StorageMachineInfoController {
    private static final Logger log = LoggerFactory.getLogger(StorageMachineInfoController.class);
    private final StorageMachineInfoService storageMachineInfoService;

    @ApiOperation(value = "Storage 장비 정보 생성", notes = "Storage 장비 정보 생성 합니다.")
    @PostMapping("")
    public StorageMachineInfoResponseDTO post(@Validated @RequestBody StorageMachineInfoDTO storageMachineInfoDTO, BindingResult bindingResult) {
        // The BindingResult parameter follows the @Validated body, so Spring passes validation
        // failures into this method instead of throwing. Each error's default message is joined
        // with commas, so two failing fields give "Wrong Request Parameters. (msgA,msgB)", and the
        // service is never reached.
        if (bindingResult.hasErrors()) {
            throw CustomBadRequestException.builder()
                    .message(String.format("Wrong Request Parameters. (%s)", bindingResult.getAllErrors().stream().map(error -> error.getDefaultMessage()).collect(Collectors.joining(",")))).build();
        }
        return storageMachineInfoService.create(storageMachineInfoDTO);
    }

    @ApiOperation(value = "Storage 장비 정보 삭제")
    @DeleteMapping("/{storageId}")
    public ResponseEntity delete(@PathVariable("storageId") String storageId) {
        return storageMachineInfoService.delete(storageId);
    }

    @ApiOperation(value = "Storage 장비 정보 조회")
    @GetMapping("")
    public Page<StorageMachineListResponseDTO> getList(Pageable pageable) {
        return storageMachineInfoService.getList(pageable);
    }

    @ApiOperation(value = "Storage 장비 정보 상세 조회")
    @GetMapping("/{storageId}")
    public StorageMachineInfoResponseDTO getDetail(@PathVariable("storageId") String storageId) {
        return storageMachineInfoService.getDetail(storageId);
    }


    /**
     * Constructor injection sets the service once, and the final field keeps it from being swapped
     * later.
     */
    public StorageMachineInfoController(final StorageMachineInfoService storageMachineInfoService) {
        this.storageMachineInfoService = storageMachineInfoService;
    }
}
