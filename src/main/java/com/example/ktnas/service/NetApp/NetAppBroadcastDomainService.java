/*
 * Creates and deletes the Ethernet broadcast domain tied to a share network on a NetApp backend.
 * The broadcast domain and IP space names are derived from the share network's Neutron network id,
 * so create and delete resolve the same name for the same network. create sends a CLI command
 * through a JschConnect built from the host DTO and returns the derived name. delete calls the
 * REST API with that name as a query filter and returns the job response, tagged with the host and
 * the HTTP status.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class NetAppBroadcastDomainService
{
    private static final Logger log = LoggerFactory.getLogger(NetAppBroadcastDomainService.class);


    //CLI
    public String create(NetAppResourceInfoSelfDTO resource)
    {

        ShareNetwork shareNetwork = resource.getShareNetwork();
        // Both names come from the same Neutron network id, so one network always maps to one
        // domain and IP space pair.
        String broadcastDomainName = NetAppNamingMapper.extractBroadcastDomainName(shareNetwork.getNeutronNetworkId());
        String ipSpaceName = NetAppNamingMapper.extractIpSpaceName(shareNetwork.getNeutronNetworkId());

        JschConnect connect = new JschConnect(BackendHostDTO.from(resource.getBackendHost()));

        // The reply is only logged and never parsed, so the derived name is returned whatever the
        // CLI answered.
        String cliResponse = connect.command(NetAppCliConfigMapper.getCreateBroadcastCli(broadcastDomainName, ipSpaceName));
        log.info("BROAD_CAST_DOMAIN_RESPONSE : {}", cliResponse);

        return broadcastDomainName;
    }

    public void update(NetAppNamingMapper netAppNamingMapper)
    {

    }


    //REST
    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO delete(BackendHost backendHost, ShareNetwork shareNetwork)
    {
        // Derived the same way as in create, so delete targets the domain that create made for
        // this network.
        String broadcastDomainName  = NetAppNamingMapper.extractBroadcastDomainName(shareNetwork.getNeutronNetworkId());

        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

        NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO> templateMaker =
                new NetAppTemplateMaker<>(new ParameterizedTypeReference<NetAppExecutedJobInfoResponseDTO>() {},
                        backendHostDTO.getApiId(),
                        backendHostDTO.getApiPw(),
                        backendHostDTO.getIp());

        // The domain is selected by a name query parameter on the collection path, not by a path
        // segment.
        Map<String, String> queryStringSource = new HashMap<>();
        queryStringSource.put("name",broadcastDomainName);


        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute(
                "",
                "/api/network/ethernet/broadcast-domains",
                HttpMethod.DELETE,
                queryStringSource);

        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        // Copies the host DTO and the HTTP status onto the body so callers know which host ran the
        // job and how the request ended.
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
