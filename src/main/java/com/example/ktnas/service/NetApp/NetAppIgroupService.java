/*
 * Manages initiator groups on a vserver. Creation and adding initiators run CLI commands through
 * JschConnect. Both use an igroup name derived from the network id and LUN OS type, so calls with
 * the same pair address the same group. Counting, lookup and the two deletions are REST calls
 * under /api/protocols/san/igroups. The deletions return the job response tagged with the host DTO
 * and status for later polling. getIgroupInfo throws CustomBadRequestException when no igroup
 * matches.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.annotation.NetAppRestApi;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppIgroupInfoResponseDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppRecordsMapper;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.enums.LunOsType;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppCliConfigMapper;
import com.example.ktnas.utils.NetAppNamingMapper;
import com.example.ktnas.utils.NetAppTemplateMaker;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class NetAppIgroupService {

    /**
     * The igroup name depends on both shareNetworkId and lunOsType, so one network can hold a
     * separate group for each OS type; the CLI reply is only logged.
     */
    public void create(BackendHost backendHost, String vserverName, String shareNetworkId, LunOsType lunOsType) {

        String igroupName = NetAppNamingMapper.extractIgroupName(shareNetworkId, lunOsType);

        String command = NetAppCliConfigMapper.getCreateIgroupCli(vserverName, igroupName, lunOsType);
        JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));
        String cliResponse = jschConnect.command(command);
        log.info("create igroup Info = {}", cliResponse);
    }

    /**
     * Returns the num_records field the API reports for igroups filtered by svm.name rather than
     * counting the returned records.
     */
    public int countByVserver(BackendHost backendHost, String vserverName) {

        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
        NetAppTemplateMaker<String, NetAppRecordsMapper<Object>> templateMaker =
                new NetAppTemplateMaker<String, NetAppRecordsMapper<Object>>(
                        new ParameterizedTypeReference<NetAppRecordsMapper<Object>>() {
                        },
                        backendHostDTO.getApiId(),
                        backendHostDTO.getApiPw(),
                        backendHostDTO.getIp()
                );

        Map<String, String> queryStringHashmap = new HashMap<>();
        queryStringHashmap.put("svm.name", vserverName);
        ResponseEntity<NetAppRecordsMapper<Object>> execute = templateMaker.execute(
                "",
                "/api/protocols/san/igroups",
                HttpMethod.GET,
                queryStringHashmap
        );
        return execute.getBody().getNum_records();
    }

    /**
     * The name is derived exactly as in create, so the initiator only reaches the group create
     * made if the same network id and OS type are passed.
     */
    public void addInitiator(BackendHost backendHost, String volumeServerName, String shareNetworkOrNetworkId, LunOsType lunOsType, String initiator) {
        String igroupName = NetAppNamingMapper.extractIgroupName(shareNetworkOrNetworkId, lunOsType);
        String command = NetAppCliConfigMapper.getAddInitiatorCli(volumeServerName, igroupName, initiator);

        JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));
        String cliResponse = jschConnect.command(command);
        log.info("add initiator Info = {}", cliResponse);
    }

    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO delete(BackendHost backendHost, VolumeServer volumeServer) {

        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
        NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO> templateMaker =
                new NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO>(
                        new ParameterizedTypeReference<NetAppExecutedJobInfoResponseDTO>() {
                        },
                        backendHostDTO.getApiId(),
                        backendHostDTO.getApiPw(),
                        backendHostDTO.getIp()
                );

        // The DELETE goes to the collection filtered by svm.name rather than to one igroup uuid,
        // so it covers every igroup of that vserver.
        Map<String, String> queryStringHashmap = new HashMap<>();
        queryStringHashmap.put("svm.name", volumeServer.getVolumeServerName());
        // Set to true so that igroups still mapped to LUNs are deleted as well.
        queryStringHashmap.put("allow_delete_while_mapped", "true");
        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute(
                "",
                "/api/protocols/san/igroups",
                HttpMethod.DELETE,
                queryStringHashmap
        );
        
        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());
        return responseDTO;
    }

    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO deleteInitiator(BackendHost backendHost, VolumeServer volumeServer, String initiatorName, String igroupUuid) {

        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
        NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO> templateMaker =
                new NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO>(
                        new ParameterizedTypeReference<NetAppExecutedJobInfoResponseDTO>() {
                        },
                        backendHostDTO.getApiId(),
                        backendHostDTO.getApiPw(),
                        backendHostDTO.getIp()
                );

        // name selects the initiator to remove; allow_delete_while_mapped again lets removal
        // proceed while the group is mapped.
        Map<String, String> queryStringHashmap = new HashMap<>();
        queryStringHashmap.put("name", initiatorName);
        queryStringHashmap.put("allow_delete_while_mapped", "true");
        // Fills the {igroupUuid} placeholder in the path template below; the query map is passed
        // as a separate argument after it.
        HashMap<String, String> pathParamHashmap = new HashMap<>();
        pathParamHashmap.put("igroupUuid", igroupUuid);
        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute(
                "",
                "/api/protocols/san/igroups/{igroupUuid}/initiators",
                HttpMethod.DELETE,
                pathParamHashmap,
                queryStringHashmap
        );

        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());
        return responseDTO;
    }

    public NetAppRecordsMapper<NetAppIgroupInfoResponseDTO> getIgroupInfo(BackendHost backendHost, VolumeServer volumeServer, String igroupName) {
        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
        NetAppTemplateMaker<String, NetAppRecordsMapper<NetAppIgroupInfoResponseDTO>> templateMaker =
                new NetAppTemplateMaker<String, NetAppRecordsMapper<NetAppIgroupInfoResponseDTO>>(
                        new ParameterizedTypeReference<NetAppRecordsMapper<NetAppIgroupInfoResponseDTO>>() {
                        },
                        backendHostDTO.getApiId(),
                        backendHostDTO.getApiPw(),
                        backendHostDTO.getIp()
                );

        // Filters on both vserver and igroup name, so only a group with that exact pair is
        // returned.
        Map<String, String> queryStringHashmap = new HashMap<>();
        queryStringHashmap.put("svm.name", volumeServer.getVolumeServerName());
        queryStringHashmap.put("name", igroupName);
        ResponseEntity<NetAppRecordsMapper<NetAppIgroupInfoResponseDTO>> execute = templateMaker.execute(
                "",
                "/api/protocols/san/igroups",
                HttpMethod.GET,
                queryStringHashmap
        );

        // An empty result is turned into a bad-request error, so callers always get a body with at
        // least one record.
        if (execute.getBody().getRecords().size() == 0) {
            throw CustomBadRequestException.builder().message("igroup 검색이 실패하였습니다").build();
        }

        return execute.getBody();
    }
}
