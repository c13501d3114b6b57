/*
 * Serves REST endpoints for iSCSI initiators (IQNs) under a project and availability-zone path.
 * Create and delete go through InitiatorFacadeService. Reads call InitiatorService directly and
 * convert each result with InitiatorDetailDTO.from, so this controller builds the ResponseEntity
 * objects itself. Every operation is scoped by the caller's UserInfoDTO, which is injected via
 * @UserInfo and hidden from Swagger.
 */
package com.example.ktnas.controller;

import com.example.ktnas.annotation.UserInfo;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.portal.InitiatorCreateRequestDTO;
import com.example.ktnas.dto.self.response.initiator.InitiatorDetailDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.service.InitiatorFacadeService;
import com.example.ktnas.service.InitiatorService;

import io.swagger.annotations.ApiOperation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping({"/v1/{projectId}/{availabilityZoneName}/initiators"})
@Tag(name = "initiator management API", description = "iscsi IQN CRUD")
public class InitiatorController {

    private static final Logger log = LoggerFactory.getLogger(InitiatorController.class);

    private final InitiatorFacadeService initiatorFacadeService;
    private final InitiatorService initiatorService;

    // Validation failures land in bindingResult instead of rejecting the request, so they are
    // rethrown here as a CustomBadRequestException. Valid input goes on to the facade.
    @ApiOperation(value = "initiator 생성", notes = "IQN의 CRUD")
    @PostMapping()
    public ResponseEntity initiatorPost(@PathVariable("projectId") String projectId,
                                        @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                        @Validated @RequestBody InitiatorCreateRequestDTO initiatorCreateRequestDTO,
                                        BindingResult bindingResult) {
        if(bindingResult.hasErrors()) {
            // Error messages are joined with commas, so failures "a" and "b" yield "Wrong Request
            // Parameters. (a,b)".
            throw CustomBadRequestException.builder()
                    .message(String.format( "Wrong Request Parameters. (%s)",
                            bindingResult.getAllErrors().stream()
                                    .map(error -> error.getDefaultMessage())
                                    .collect(Collectors.joining(","))))
                    .build();
        }

        InitiatorDetailDTO initiatorDetailDTO = initiatorFacadeService.create(userInfoDTO, initiatorCreateRequestDTO);
        // The handler answers 202 Accepted rather than 200, with the created initiator's detail
        // DTO as the body.
        return ResponseEntity.accepted().body(initiatorDetailDTO);
    }

    @ApiOperation("initiator 삭제")
    @DeleteMapping({"/{initiatorId}"})
    public ResponseEntity initiatorDelete(@PathVariable("projectId") String projectId,
                                          @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                          @PathVariable("initiatorId") String initiatorId) {
        initiatorFacadeService.delete(userInfoDTO, initiatorId);
        // Once the facade call returns without throwing, the client gets 200 with an empty string
        // as the body.
        return ResponseEntity.ok("");
    }

    @ApiOperation("iqn 조회")
    @GetMapping("")
    public ResponseEntity initiatorGet(@PathVariable("projectId") String projectId, @ApiIgnore @UserInfo UserInfoDTO userInfoDTO, Pageable pageable) {
        // Every initiator found for the caller's user id is mapped to InitiatorDetailDTO and
        // collected into a plain List, which is wrapped in a 200 response.
        return ResponseEntity.ok(initiatorService.findAllByNasUser(userInfoDTO.getUserId()).stream().map(InitiatorDetailDTO::from).collect(Collectors.toList()));
    }

    @ApiOperation("iqn 상세 조회")
    @GetMapping("/{initiatorId}")
    public ResponseEntity initiatorDetail(@PathVariable("projectId") String projectId,
                                          @PathVariable("initiatorId") String initiatorId,
                                          @ApiIgnore @UserInfo UserInfoDTO userInfoDTO) {
        // The lookup takes both the initiator id and the caller's user id. The entity found is
        // converted with InitiatorDetailDTO.from and returned with 200.
        return ResponseEntity.ok(InitiatorDetailDTO.from(initiatorService.findByIdAndUser(initiatorId, userInfoDTO.getUserId())));
    }

    // Spring supplies both services through this constructor, the only one declared.
    public InitiatorController(final InitiatorFacadeService initiatorFacadeService, final InitiatorService initiatorService) {
        this.initiatorFacadeService = initiatorFacadeService;
        this.initiatorService = initiatorService;
    }
}
