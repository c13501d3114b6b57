/*
 * Exposes admin REST endpoints under /v1/availability-zones for creating, listing, reading and
 * deleting availability zones. Each handler maps one HTTP verb and path onto a single
 * AvailabilityZoneService call and returns that call's result as the response. The controller
 * keeps no state beyond the injected service. Only creation checks its input here, while the other
 * handlers pass the path id or the Spring-resolved page request straight through.
 */
package com.example.ktnas.controller;

import com.example.ktnas.dto.self.request.availabilityzone.post.AvailabilityZonePostRequestDTO;
import com.example.ktnas.dto.self.response.availabilityzone.get.AvailabilityZoneDetailResponseDTO;
import com.example.ktnas.dto.self.response.availabilityzone.get.AvailabilityZoneListResponseDTO;
import com.example.ktnas.dto.self.response.availabilityzone.post.AvailabilityZonePostResponseDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.service.AvailabilityZoneService;

import java.util.stream.Collectors;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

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
@RequestMapping({"/v1/availability-zones"})
@Api(tags = {"availability zone management API (Admin Function)"})
public class AvailabilityZoneController{

    private static final Logger log = LoggerFactory.getLogger(AvailabilityZoneController.class);

    private final AvailabilityZoneService availabilityZoneService;

    // A BindingResult after the validated body keeps validation failures from rejecting the
    // request, so they are rethrown here as a bad request before the service is called.
    @ApiOperation(value = "availability zone 생성", notes = "availability zone을 생성 합니다.")
    @PostMapping("")
    public AvailabilityZonePostResponseDTO availabilityZonePost(@Validated @RequestBody AvailabilityZonePostRequestDTO availabilityZonePostRequestDTO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            // The message joins every error's default message with commas, so two failures "must
            // not be blank" and "must not be null" give "Wrong Request Parameters. (must not be
            // blank,must not be null)".
            throw CustomBadRequestException.builder()
                    .message(String.format("Wrong Request Parameters. (%s)", bindingResult.getAllErrors().stream().map(error -> error.getDefaultMessage()).collect(Collectors.joining(",")))).build();
        }
        return availabilityZoneService.createAvailabilityZone(availabilityZonePostRequestDTO);
    }

    @ApiOperation("availability zone 삭제")
    @DeleteMapping({"/{availabilityZoneId}"})
    public ResponseEntity availabilityZoneDelete(@PathVariable("availabilityZoneId") String availabilityZoneId) {
        // The service builds the whole ResponseEntity, so the status and body of a delete are
        // decided there, not in this handler.
        return availabilityZoneService.deleteAvailabilityZone(availabilityZoneId);
    }

    @ApiOperation("availibility zone 조회")
    @GetMapping("")
    public Page<AvailabilityZoneListResponseDTO> availabilityZoneGet(Pageable pageable) {
        // Spring Data builds the Pageable from the page, size and sort query parameters. The
        // result comes back as a Page of list DTOs, so the response carries paging data along with
        // the entries.
        return availabilityZoneService.getAvailabilityZone(pageable);
    }

    @ApiOperation("backend host 상세 조회")
    @GetMapping("/{availabilityZoneId}")
    public AvailabilityZoneDetailResponseDTO availabilityZoneDetail(@PathVariable("availabilityZoneId") String availabilityZoneId) {
        // The id comes straight from the path, and the lookup and its outcome for an unknown id
        // are handled inside the service.
        return availabilityZoneService.detailAvailabilityZone(availabilityZoneId);
    }

    // Spring supplies the service bean through this constructor, the only one the class declares.
    public AvailabilityZoneController(final AvailabilityZoneService availabilityZoneService) {
        this.availabilityZoneService = availabilityZoneService;
    }
}
