/*
 * Adds the share network's VLAN port on each node to a broadcast domain in the network's IPspace,
 * using SSH CLI commands, and deletes ports through the REST API. The broadcast domain and IPspace
 * names come from the Neutron network id. The VLAN name comes from the backend host's port name
 * and the share network's VLAN id. create and delete use the same VLAN name rule, so delete
 * targets the ports create added.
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
import java.util.LinkedList;
import java.util.List;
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
public class NetAppPortService {
    private static final Logger log = LoggerFactory.getLogger(NetAppPortService.class);


    public void create(NetAppResourceInfoSelfDTO resource){
        ShareNetwork shareNetwork = resource.getShareNetwork();
        String broadcastDomainName = NetAppNamingMapper.extractBroadcastDomainName(shareNetwork.getNeutronNetworkId());
        String ipSpaceName = NetAppNamingMapper.extractIpSpaceName(shareNetwork.getNeutronNetworkId());
        // Port name plus VLAN id gives one VLAN name that is shared by every node's command.
        String vlanName = NetAppNamingMapper.extractVlanName(resource.getBackendHost().getPortName(), shareNetwork.getVlanId());

        /**
         * backend server 에 CLI 요청
         */
        JschConnect connect = new JschConnect(BackendHostDTO.from(resource.getBackendHost()));
        List<String> commands = new LinkedList<>();

        // One command per node, all sent in the single call below; an empty node list produces no
        // commands.
        for (String node : resource.getNodes()){
            commands.add(NetAppCliConfigMapper.getCreateBroadcastPortCli(broadcastDomainName, node, vlanName, ipSpaceName));
        }

        String cliResponse = connect.command(commands);
        log.info("create Port Info = {}", cliResponse);
    }

    public void update(NetAppNamingMapper netAppNamingMapper) {
    }

    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO delete(BackendHost backendHost, ShareNetwork shareNetwork) {
        // Rebuilt with the same rule as in create, so the name filter below matches the ports
        // added there.
        String vlanName = NetAppNamingMapper.extractVlanName(backendHost.getPortName(), shareNetwork.getVlanId());
        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
        NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO> templateMaker
                = new NetAppTemplateMaker<>(
                new ParameterizedTypeReference<NetAppExecutedJobInfoResponseDTO>() {
                },
                backendHostDTO.getApiId(),
                backendHostDTO.getApiPw(),
                backendHostDTO.getIp()
        );
        Map<String, String> queryStringSource = new HashMap<>();
        queryStringSource.put("name", vlanName);

        // Deletes by name query rather than by port id, so every port with this VLAN name is
        // targeted.
        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute("", "/api/network/ethernet/ports", HttpMethod.DELETE, queryStringSource);

        // The body is used without a null check, and the returned DTO carries the backend details
        // and HTTP status for the caller.
        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());
        return responseDTO;
    }

    public Object getDetail(String id) {
        return null;
    }

    public List findAll(){
        return null;
    }

}
