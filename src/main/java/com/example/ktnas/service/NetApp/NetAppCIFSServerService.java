/*
 * Creates and deletes the CIFS server of a share network's vserver on a NetApp backend. create
 * derives the vserver and CIFS server names from the Neutron network id, builds the command with
 * NetAppCliConfigMapper, sends it through JschConnect and logs the reply. delete uses the REST
 * API, addressing the CIFS service by the volume server's stored NetApp UUID. It returns the job
 * response with the host and status attached.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.annotation.NetAppRestApi;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.dto.self.self.NetAppResourceInfoSelfDTO;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppCliConfigMapper;
import com.example.ktnas.utils.NetAppNamingMapper;
import com.example.ktnas.utils.NetAppTemplateMaker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class NetAppCIFSServerService
{

    private static final Logger log = LoggerFactory.getLogger(NetAppCIFSServerService.class);


    //CLI
    public void create(NetAppResourceInfoSelfDTO resource)
    {
        ShareNetwork shareNetwork = resource.getShareNetwork();
        // Both names come from the same network id, so the CIFS server is bound to the vserver
        // created for that network.
        String vserverName = NetAppNamingMapper.extractVserverName(shareNetwork.getNeutronNetworkId());
        String cifsServerName = NetAppNamingMapper.extractCifsServerName(shareNetwork.getNeutronNetworkId());

        String command = NetAppCliConfigMapper.getCreateCifsServerCli(vserverName, cifsServerName);

        JschConnect connect = new JschConnect(BackendHostDTO.from(resource.getBackendHost()));

        // The output is only logged and nothing is returned, so callers cannot see whether the CLI
        // reported an error.
        String cliResponse = connect.command(command);
        log.info("create cifsServer Info = {}", cliResponse);

    }

    //REST
    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO delete(BackendHost backendHost, VolumeServer volumeServer)
    {
        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

        NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO> templateMaker =
                new NetAppTemplateMaker<>(new ParameterizedTypeReference<NetAppExecutedJobInfoResponseDTO>() {},
                        backendHostDTO.getApiId(),
                        backendHostDTO.getApiPw(),
                        backendHostDTO.getIp());


        // The path is keyed by the volume server's NetApp UUID, while backendHost supplies only
        // the credentials and address used for the call.
        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute("",
                "/api/protocols/cifs/services/" + volumeServer.getNetappVolumeServerUuid() ,
                HttpMethod.DELETE
        );

        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        // Tags the response with the host and HTTP status, in the same way as the other delete
        // services.
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());

        return responseDTO;
    }

}
