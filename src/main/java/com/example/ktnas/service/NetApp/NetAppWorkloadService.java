/*
 * Applies a QoS policy to an existing volume by sending a PATCH to the volume's stored UUID, with
 * a body built by getCreateWorkloadParams. A non-2xx response throws CustomInternalErrorException.
 * On success, the returned job info is stamped with the backend host and HTTP status.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.annotation.NetAppRestApi;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.utils.NetAppTemplateMaker;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class NetAppWorkloadService {


    /**
     * The volume must already carry its NetApp UUID, because the PATCH path is built from it.
     */
    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO create(final BackendHost backendHost, final Volume volume, final String policyUuid) {
        final BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

        final NetAppTemplateMaker<Map<String, Object>, NetAppExecutedJobInfoResponseDTO> templateMaker = new NetAppTemplateMaker<>(new ParameterizedTypeReference<>() {
        }, backendHostDTO.getApiId(), backendHostDTO.getApiPw(), backendHostDTO.getIp());


        final Map<String, Object> params = getCreateWorkloadParams(policyUuid);

        final ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute(params, "/api/storage/volumes/" + volume.getNetappVolumeUuid(), HttpMethod.PATCH);
        // The body is logged before the status check, so failed responses are logged as well.
        log.info(String.valueOf(execute.getBody()));
        // Any 2xx status counts as success, unlike the exact-status checks in the volume service.
        if (!execute.getStatusCode().is2xxSuccessful()) {
            throw CustomInternalErrorException.builder().message("workload 생성 실패하였습니다").build();
        }

        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());

        return responseDTO;
    }



    /***
     * Builds the PATCH body {"qos": {"policy": {"uuid": policyUuid}}}.
     * */
    public Map<String, Object> getCreateWorkloadParams(final String policyUuid) {
        // For example, policyUuid "p1" yields {"qos": {"policy": {"uuid": "p1"}}}. HashMap accepts
        // a null policyUuid without error at this point.
        final Map<String, Object> params = new HashMap<>();

        Map<String, Object> qos = new HashMap<>();
        Map<String, String> policy = new HashMap<>();
        policy.put("uuid", policyUuid);

        qos.put("policy", policy);
        params.put("qos", qos);

        return params;
    }
}
