/*
 * Exposes admin REST endpoints under /v1/backend-hosts to create, list, read and delete backend
 * hosts. Every handler forwards to one BackendHostService method and returns its result unchanged.
 * The injected service is the controller's only state.
 */
package com.example.ktnas.controller;

import com.example.ktnas.dto.self.request.backendhost.post.BackendHostPostRequestDTO;
import com.example.ktnas.dto.self.response.backendhost.get.BackendHostDetailResponseDTO;
import com.example.ktnas.dto.self.response.backendhost.get.BackendHostListResponseDTO;
import com.example.ktnas.dto.self.response.backendhost.post.BackendHostPostResponseDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.service.BackendHostService;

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
@RequestMapping({"/v1/backend-hosts"})
@Api(tags = {"backend host management API (Admin Function)"})
public class BackendHostController {

    private static final Logger log = LoggerFactory.getLogger(BackendHostController.class);

    private final BackendHostService backendHostService;

    // Body validation failures are collected in bindingResult instead of rejecting the request.
    // They are therefore turned into a CustomBadRequestException before the service runs, and a
    // valid body goes straight to createBackendHost.
    @ApiOperation(value = "backend host 생성", notes = "backend host 정보를 생성 합니다.")
    @PostMapping("")
    public BackendHostPostResponseDTO backendHostPost(@Validated @RequestBody BackendHostPostRequestDTO backendHostPostRequestDTO, BindingResult bindingResult) {
        if(bindingResult.hasErrors()) {
            // Messages are joined with commas inside the parentheses, so errors "x" and "y" give
            // "Wrong Request Parameters. (x,y)".
            throw CustomBadRequestException.builder()
                    .message(String.format( "Wrong Request Parameters. (%s)",
                            bindingResult.getAllErrors().stream()
                                    .map(error -> error.getDefaultMessage())
                                    .collect(Collectors.joining(","))))
                    .build();
        }
        return backendHostService.createBackendHost(backendHostPostRequestDTO);
    }

    @ApiOperation("backend host 삭제")
    @DeleteMapping({"/{backendHostId}"})
    public ResponseEntity backendHostDelete(@PathVariable("backendHostId") String backendHostId) {
        // The service's ResponseEntity is returned as is, so BackendHostService chooses the status
        // code and body for a delete.
        return backendHostService.deleteBackendHost(backendHostId);
    }

    @ApiOperation("backend host 조회")
    @GetMapping("")
    public Page<BackendHostListResponseDTO> backendHostGet(Pageable pageable) {
        // Spring resolves the Pageable from the page, size and sort request parameters and hands
        // it to the service untouched.
        return backendHostService.getBackendHost(pageable);
    }

    @ApiOperation("backend host 상세 조회")
    @GetMapping("/{backendHostId}")
    public BackendHostDetailResponseDTO backendHostDetail(@PathVariable("backendHostId") String backendHostId) {
        // The path id is passed through unchanged, and the returned detail DTO becomes the
        // response body.
        return backendHostService.detailBackendHost(backendHostId);
    }

    // Spring supplies the service through this constructor, the only one declared.
    public BackendHostController(final BackendHostService backendHostService) {
        this.backendHostService = backendHostService;
    }
}
