/*
 * Manages the NFS server of a vserver. create sends one CLI command over SSH, with the vserver
 * name derived from the share network's Neutron network id. delete calls the REST API on the NFS
 * service, addressed by the vserver UUID stored on the VolumeServer. It returns the job response
 * with the backend details and HTTP status attached.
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

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class NetAppNfsServerService {
    private static final Logger log = LoggerFactory.getLogger(NetAppNfsServerService.class);


    public void create(NetAppResourceInfoSelfDTO resource){
        ShareNetwork shareNetwork =resource.getShareNetwork();
        String vserverName = NetAppNamingMapper.extractVserverName(shareNetwork.getNeutronNetworkId());
        // Only the vserver name is needed; the same name derivation is used by the other services,
        // so this targets the vserver they create resources on.
        String command = NetAppCliConfigMapper.getCreateNfsServerCli(vserverName);


        /**
         * backend server 에 CLI 요청
         */
        JschConnect connect = new JschConnect(BackendHostDTO.from(resource.getBackendHost()));
        String cliResponse = connect.command(command);
        log.info("create NfsServer Info = {}", cliResponse);
    }

    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO delete(BackendHost backendHost, VolumeServer volumeServer) {
        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

        NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO> templateMaker
                = new NetAppTemplateMaker<>(
                new ParameterizedTypeReference<NetAppExecutedJobInfoResponseDTO>() {
                },
                backendHostDTO.getApiId(),
                backendHostDTO.getApiPw(),
                backendHostDTO.getIp()
        );

        // The resource is addressed by the stored vserver UUID in the path, so no query filter is
        // sent; a missing UUID would put "null" into the path.
        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute("", "/api/protocols/nfs/services/" + volumeServer.getNetappVolumeServerUuid(), HttpMethod.DELETE);

        // The body is used without a null check, so an empty response fails here.
        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());
        return responseDTO;
    }


}
