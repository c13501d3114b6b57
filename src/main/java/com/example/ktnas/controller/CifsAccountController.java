/*
 * Serves REST endpoints for CIFS accounts scoped by project and availability zone: create, list,
 * detail, delete and password change. Each handler gathers the path values and the caller's
 * UserInfoDTO and forwards them to one CifsAccountService call. The UserInfoDTO arrives through
 * the @UserInfo parameter and is kept out of the Swagger docs by @ApiIgnore. Every service call
 * receives the user and the zone name, plus the account id or request DTO that the operation
 * needs.
 */
package com.example.ktnas.controller;

import com.example.ktnas.annotation.UserInfo;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.cifsaccount.patch.CifsAccountPatchRequestDTO;
import com.example.ktnas.dto.self.request.cifsaccount.post.CifsAccountPostRequestDTO;
import com.example.ktnas.dto.self.response.cifsaccount.get.CifsAccountResponseDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.service.CifsAccountService;

import java.util.stream.Collectors;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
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
@RequestMapping({"/v1/{projectId}/{availabilityZoneName}/volumes/cifs/accounts"})
@Api(tags = {"cifs account management API"})
public class CifsAccountController {

    private static final Logger log = LoggerFactory.getLogger(CifsAccountController.class);

    private final CifsAccountService cifsAccountService;

    // Validation errors collect in bindingResult instead of failing the request, so they are
    // rethrown here as a bad request before the service is called.
    @ApiOperation(value = "cifs account 생성", notes = "cifs account 를 생성 합니다.")
    @PostMapping("")
    public CifsAccountResponseDTO create(@PathVariable("projectId") String projectId,
                                         @PathVariable("availabilityZoneName") String availabilityZoneName,
                                         @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                         @Validated @RequestBody CifsAccountPostRequestDTO cifsAccountPostRequestDTO,
                                         BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            // Each error's default message is joined with commas, so failures "a" and "b" produce
            // "Wrong Request Parameters. (a,b)".
            throw CustomBadRequestException.builder()
                    .message(String.format("Wrong Request Parameters. (%s)", bindingResult.getAllErrors().stream().map(error -> error.getDefaultMessage()).collect(Collectors.joining(",")))).build();
        }
        // Only the validated body, the user and the zone name go to the service, which returns the
        // created account's response DTO.
        return cifsAccountService.create(userInfoDTO, availabilityZoneName, cifsAccountPostRequestDTO);
    }

    @ApiOperation(value = "cifs account 조회", notes = "cifs account 를 조회 합니다.")
    @GetMapping("")
    public Object get(@PathVariable("projectId") String projectId,
                      @PathVariable("availabilityZoneName") String availabilityZoneName,
                      @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                      Pageable pageable) {
        // The declared return type is Object, so the JSON shape of the list is whatever the
        // service returns for this page request. Spring builds the Pageable from page, size and
        // sort query parameters.
        return cifsAccountService.get(userInfoDTO, availabilityZoneName, pageable);
    }

    @ApiOperation(value = "cifs account 상세 조회", notes = "cifs account 를 상세 조회 합니다.")
    @GetMapping("/{cifsAccountId}")
    public CifsAccountResponseDTO detail(@PathVariable("projectId") String projectId,
                                         @PathVariable("availabilityZoneName") String availabilityZoneName,
                                         @PathVariable("cifsAccountId") String cifsAccountId,
                                         @ApiIgnore @UserInfo UserInfoDTO userInfoDTO) {
        // The lookup takes the account id together with the caller and the zone, and all three are
        // handed to the service.
        return cifsAccountService.detail(userInfoDTO, availabilityZoneName, cifsAccountId);
    }

    @ApiOperation(value = "cifs account 삭제", notes = "cifs account 를 삭제 합니다.")
    @DeleteMapping({"/{cifsAccountId}"})
    public ResponseEntity delete(@PathVariable("projectId") String projectId,
                                 @PathVariable("availabilityZoneName") String availabilityZoneName,
                                 @PathVariable("cifsAccountId") String cifsAccountId,
                                 @ApiIgnore @UserInfo UserInfoDTO userInfoDTO) {
        // The service builds the ResponseEntity, so it decides the delete's status and body.
        return cifsAccountService.delete(userInfoDTO, availabilityZoneName, cifsAccountId);
    }

    // Unlike create, the DTO here has no @RequestBody, so Spring binds it from request parameters
    // as a model attribute. No BindingResult follows it, so a validation failure rejects the
    // request before this method runs rather than producing the "Wrong Request Parameters"
    // message.
    @ApiOperation(value = "cifs account password 변경", notes = "cifs account password 를 변경 합니다.")
    @PatchMapping({"/{cifsAccountId}"})
    public CifsAccountResponseDTO patch(@PathVariable("projectId") String projectId,
                                        @PathVariable("availabilityZoneName") String availabilityZoneName,
                                        @PathVariable("cifsAccountId") String cifsAccountId,
                                        @ApiIgnore @UserInfo UserInfoDTO userInfoDTO,
                                        @Validated CifsAccountPatchRequestDTO cifsAccountPatchRequestDTO) {
        // The update call receives the account id and the patch DTO, and the
        // CifsAccountResponseDTO it returns becomes the response body.
        return cifsAccountService.update(userInfoDTO, availabilityZoneName, cifsAccountId, cifsAccountPatchRequestDTO);
    }

    // Spring supplies the service through this constructor, the only one declared.
    public CifsAccountController(final CifsAccountService cifsAccountService) {
        this.cifsAccountService = cifsAccountService;
    }
}
