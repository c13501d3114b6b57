/*
 * Manages a vserver on a NetApp cluster. create derives the names from the share network's Neutron
 * id, runs the create command over SSH and stops if the reply reports a duplicate. Otherwise it
 * writes the network details onto the volume server, plus the uuid looked up by name through GET
 * /api/svm/svms. delete sends DELETE for that stored uuid and returns the job answer with the host
 * and HTTP status attached.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.annotation.NetAppRestApi;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.netapp.response.get.AggregateRecordDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppRecordsMapper;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.dto.self.self.NetAppResourceInfoSelfDTO;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.exception.NetAppDuplicateComponentCreateException;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppCliConfigMapper;
import com.example.ktnas.utils.NetAppCliErrorValidator;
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

/**
 * Creates the vserver through SSH CLI and deletes it through the REST API.
 */
@Service
@RequiredArgsConstructor
public class NetAppSvmService {
    private static final Logger log = LoggerFactory.getLogger(NetAppSvmService.class);
    /**
     * A name lookup must return exactly one record; zero or several both count as not found.
     */
    private static final int IS_EXIST = 1;

    /**
     * The volume server is the caller's managed entity: its names and NetApp uuid are stored by
     * the caller's transaction. A vserver that already exists throws before anything is set.
     */
    public void create(NetAppResourceInfoSelfDTO resource) {
        ShareNetwork shareNetwork = resource.getShareNetwork();
        BackendHost backendHost = resource.getBackendHost();
        // The vserver, root volume and IP space names all come from the same Neutron network id.
        String vserverName = NetAppNamingMapper.extractVserverName(shareNetwork.getNeutronNetworkId());
        String command = NetAppCliConfigMapper.getCreateSvmCli(vserverName,
                NetAppNamingMapper.extractRootVolumeName(vserverName),
                NetAppNamingMapper.extractIpSpaceName(shareNetwork.getNeutronNetworkId()));

        JschConnect connect = new JschConnect(BackendHostDTO.from(backendHost));
        // The reply text is logged and then inspected, since its content is what shows whether the
        // vserver was created.
        String cliResponse = connect.command(command);
        log.info("create Svm Info = {}", cliResponse);

        // The duplicate check comes before any setter, so the volume server is left untouched in
        // that case.
        if (NetAppCliErrorValidator.vserverAlreadyRegistered(cliResponse)) {
            throw new NetAppDuplicateComponentCreateException(String.format("vserver %s already exists", vserverName));
        }

        VolumeServer volumeServer = resource.getVolumeServer();
        // These values are set before the uuid lookup, so if the lookup throws they are already on
        // the object.
        volumeServer.setNetAppInfo(shareNetwork.getNeutronNetworkId(), backendHost.getPortName(), shareNetwork.getVlanId(), backendHost.getId());
        volumeServer.setNetappVolumeServerUuid(getSvmUuidByName(backendHost, vserverName));
    }

    private String getSvmUuidByName(BackendHost backendHost, String vserverName) {
        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

        // AggregateRecordDTO is reused for vserver records because only name and uuid are read.
        NetAppTemplateMaker<String, NetAppRecordsMapper<AggregateRecordDTO>> templateMaker
                = new NetAppTemplateMaker<>(
                new ParameterizedTypeReference<NetAppRecordsMapper<AggregateRecordDTO>>() {
                },
                backendHostDTO.getApiId(),
                backendHostDTO.getApiPw(),
                backendHostDTO.getIp()
        );
        Map<String, String> queryStringSource = new HashMap<>();
        // Sent as the query string name=<vserverName> to narrow the collection to that vserver.
        queryStringSource.put("name", vserverName);

        ResponseEntity<NetAppRecordsMapper<AggregateRecordDTO>> execute = templateMaker.execute("", "/api/svm/svms", HttpMethod.GET, queryStringSource);

        // For example, a reply with 0 or 2 records fails here as an internal error.
        if (execute.getBody().getRecords().size() != IS_EXIST) {
            throw CustomInternalErrorException.builder().message(String.format("vserver %s is not found", vserverName)).build();
        }

        // After the size check, index 0 is the only record.
        return execute.getBody().getRecords().get(0).getUuid();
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

        // Deletes by the uuid stored during create; a queued deletion comes back as a job uuid.
        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute("", "/api/svm/svms/" + volumeServer.getNetappVolumeServerUuid(), HttpMethod.DELETE);

        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        // The host and status are attached so the caller knows which cluster to poll for the job.
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());
        return responseDTO;
    }
}
