/*
 * Creates and deletes the iSCSI service of a storage vserver. create derives the vserver name from
 * the share network's Neutron network id, builds a CLI command with NetAppCliConfigMapper and runs
 * it through JschConnect against the backend host. delete sends a REST DELETE for the iSCSI
 * service identified by the volume server's stored uuid. It returns the job response body tagged
 * with the host DTO and HTTP status, so that job can be polled on the same cluster.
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

import lombok.extern.slf4j.Slf4j;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class NetAppISCSIServerService {

    public void create(NetAppResourceInfoSelfDTO netAppResourceInfoSelfDTO) {
        ShareNetwork shareNetwork = netAppResourceInfoSelfDTO.getShareNetwork();
        String iscsiVserverName = NetAppNamingMapper.extractVserverName(shareNetwork.getNeutronNetworkId());

        String command = NetAppCliConfigMapper.getCreateIscsiServerCli(iscsiVserverName);
        JschConnect jschConnect = new JschConnect(BackendHostDTO.from(netAppResourceInfoSelfDTO.getBackendHost()));
        String cliResponse = jschConnect.command(command);
        // The CLI reply is only logged, not parsed, so the method returns normally whatever the
        // command printed.
        log.info("create iscsiServerInfo Info = {}", cliResponse);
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

        // The path names one service by the uuid stored on the VolumeServer, so that uuid must
        // have been saved there before deletion.
        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute(
                "",
                "/api/protocols/san/iscsi/services/" + volumeServer.getNetappVolumeServerUuid(),
                HttpMethod.DELETE
        );
        
        // The status is recorded but not checked here; the host DTO is attached so
        // NetAppEventService.waitUntilJobExecuteSuccess can poll the same cluster for this job.
        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());
        return responseDTO;
    }
}
