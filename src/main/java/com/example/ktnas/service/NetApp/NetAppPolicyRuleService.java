/*
 * Creates an export policy rule over SSH and looks up and deletes QoS policies through the REST
 * API. create derives the vserver name from the share network. getPolicyUuidByName turns a volume
 * id into a QoS policy name and requires exactly one match, and its UUID is what delete takes.
 * delete throws on a non-2xx status and otherwise returns the job response with the backend
 * details and HTTP status attached.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.annotation.NetAppRestApi;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppPolicyInfoResponseDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppRecordsMapper;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.dto.self.self.NetAppResourceInfoSelfDTO;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppCliConfigMapper;
import com.example.ktnas.utils.NetAppNamingMapper;
import com.example.ktnas.utils.NetAppTemplateMaker;

import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class NetAppPolicyRuleService {
    private static final Logger log = LoggerFactory.getLogger(NetAppPolicyRuleService.class);
    /**
     * The exact number of matching records getPolicyUuidByName accepts.
     */
    private static final int IS_EXIST = 1;

    public void create(NetAppResourceInfoSelfDTO resource) {
        ShareNetwork shareNetwork = resource.getShareNetwork();
        String vserverName = NetAppNamingMapper.extractVserverName(shareNetwork.getNeutronNetworkId());
        // Only clients of the share network's own CIDR may mount the vserver's volumes.
        String command = NetAppCliConfigMapper.getCreateExportPolicyRuleCli(vserverName, shareNetwork.getCidr());

        /**
         * backend server 에 CLI 요청
         */
        JschConnect connect = new JschConnect(BackendHostDTO.from(resource.getBackendHost()));
        String cliResponse = connect.command(command);
        log.info("create Policy Rule Info = {}", cliResponse);
    }


    /**
     * Returns the UUID of the single QoS policy whose name is derived from the volume id.
     */
    public String getPolicyUuidByName(BackendHost backendHost, Volume volume){
        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

        NetAppTemplateMaker<String, NetAppRecordsMapper<NetAppPolicyInfoResponseDTO>> templateMaker
                = new NetAppTemplateMaker<>(
                new ParameterizedTypeReference<NetAppRecordsMapper<NetAppPolicyInfoResponseDTO>>() {
                },
                backendHostDTO.getApiId(),
                backendHostDTO.getApiPw(),
                backendHostDTO.getIp()
        );
        Map<String, String> queryStringSource = new HashMap<>();
        // The volume id is the only input to the name, so one volume maps to one policy name.
        queryStringSource.put("name", NetAppNamingMapper.extractVolumeQosPolicyName(volume.getId()));

        // the QoS policy group is named after the volume id, as NetAppQosPolicyService creates it
        ResponseEntity<NetAppRecordsMapper<NetAppPolicyInfoResponseDTO>> execute
                = templateMaker.execute("",  "/api/storage/qos/policies", HttpMethod.GET, queryStringSource);

        // Zero matches and duplicate matches both throw: for example, 0 records throws, 2 records
        // throws, and only exactly 1 reaches the return below.
        if (execute.getBody().getRecords().size() != IS_EXIST){
            throw new RuntimeException("Policy UUID를 찾을수 없습니다");
        }

        return execute.getBody().getRecords().get(0).getUuid();
    }

    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO delete(BackendHost backendHost, String policyUuid){
        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

        NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO> templateMaker
                = new NetAppTemplateMaker<>(
                new ParameterizedTypeReference<NetAppExecutedJobInfoResponseDTO>() {
                },
                backendHostDTO.getApiId(),
                backendHostDTO.getApiPw(),
                backendHostDTO.getIp()
        );

        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute
                = templateMaker.execute("", "/api/storage/qos/policies/" + policyUuid, HttpMethod.DELETE);

        // A response that comes back with a non-2xx status becomes an exception, so callers see
        // success only as a returned DTO.
        if (!execute.getStatusCode().is2xxSuccessful()){
            throw new RuntimeException("Policy Rule 삭제 실패");
        }
        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());
        return responseDTO;
    }

}
