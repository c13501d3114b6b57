/*
 * Creates ipspaces by CLI and deletes them by REST. Both name the ipspace with
 * NetAppNamingMapper.extractIpSpaceName from the share network's Neutron network id, so create and
 * delete for the same share network target the same ipspace. create runs the command through
 * JschConnect and returns the derived name. delete sends a REST DELETE filtered by that name and
 * returns the job response tagged with the host DTO and HTTP status for later polling.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.annotation.NetAppRestApi;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.dto.self.self.NetAppResourceInfoSelfDTO;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppCliConfigMapper;
import com.example.ktnas.utils.NetAppNamingMapper;
import com.example.ktnas.utils.NetAppTemplateMaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class NetAppIpspaceService {

    /**
     * Returns the locally derived name, not anything read from the CLI reply, which is only
     * logged; a failed command still yields the name.
     */
    public String create(NetAppResourceInfoSelfDTO netAppResourceInfoSelfDTO) {
        ShareNetwork shareNetwork = netAppResourceInfoSelfDTO.getShareNetwork();
        String ipspaceName = NetAppNamingMapper.extractIpSpaceName(shareNetwork.getNeutronNetworkId());
        JschConnect jschConnect = new JschConnect(BackendHostDTO.from(netAppResourceInfoSelfDTO.getBackendHost()));
        String cliResponse = jschConnect.command(NetAppCliConfigMapper.getCreateIpspaceCli(ipspaceName));
        log.info("IPSAPCE CREATE RESPONSE : {}", cliResponse);
        return ipspaceName;
    }

    public void update(NetAppNamingMapper netAppNamingMapper) {

    }

    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO delete(BackendHost backendHost,
                                                   ShareNetwork shareNetwork) {

        String ipspaceName = NetAppNamingMapper.extractIpSpaceName(shareNetwork.getNeutronNetworkId());
        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
        NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO> templateMaker =
                new NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO>(
                        new ParameterizedTypeReference<NetAppExecutedJobInfoResponseDTO>() {
                        },
                        backendHostDTO.getApiId(),
                        backendHostDTO.getApiPw(),
                        backendHostDTO.getIp()
                );

        // The ipspace is selected by the name query on the collection endpoint rather than by
        // uuid, so no prior lookup is needed.
        Map<String, String> queryStringSource = new HashMap<>();
        queryStringSource.put("name", ipspaceName);
        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute(
                "",
                "/api/network/ipspaces",
                HttpMethod.DELETE,
                queryStringSource
        );

        // The status is stored rather than checked; the host DTO lets NetAppEventService poll the
        // returned job on the same cluster.
        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());
        return responseDTO;
    }

    public Object getDetail(String id) {
        return null;
    }

    public List findAll() {
        return null;
    }

}
