/*
 * Manages one NetApp volume on a backend host over two channels: CLI commands sent over SSH
 * through JschConnect, and REST calls to the storage API through NetAppTemplateMaker, using the
 * host's API credentials. Creation runs the create CLI first, then looks the new volume up over
 * REST by name and stores its UUID on the entity. Delete, detail and space-guarantee calls address
 * the volume by that stored UUID, so they depend on create having set it. Compaction, cross-volume
 * dedupe and resize go over the CLI by vserver and volume names. Each call builds its own SSH
 * connection or REST template from the host, and the repository is the only shared state.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.annotation.NetAppRestApi;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.netapp.request.NetAppSetVolumeSpaceGuaranteeDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppRecordsMapper;
import com.example.ktnas.dto.netapp.response.get.NetAppVolumeInfoResponseDTO;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.repository.VolumeRepository;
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
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class NetAppVolumeService {

    /**
     * Used as the exact record count a name lookup must return: zero matches and two or more
     * matches both throw.
     */
    private static final int IS_EXIST = 1;
    /**
     * The guarantee type that setSpaceGuaranteeVolume sends and that checkSpaceGuaranteeIsVolume
     * compares against.
     */
    private static final String THICK_PROVISIONING = "volume";
    private final VolumeRepository volumeRepository;

    /**
     * Runs in a new transaction of its own, separate from any caller's. If a later step throws,
     * only this transaction rolls back; a CLI command already executed on the host is not undone
     * by that rollback.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public String create(BackendHost backendHost, ShareNetwork shareNetwork, VolumeCreateRequestDTO volumeCreateRequestDTO, VolumeServer volumeServer, final String aggregateId, String volumeId) {

        // The vserver name is derived from the share network's Neutron network id, not from the
        // VolumeServer argument.
        final String vserverName = NetAppNamingMapper.extractVserverName(shareNetwork.getNeutronNetworkId());

        /* #1. load the volume and bind it to its aggregate and vserver */
        Volume volume = volumeRepository.findById(volumeId)
                .orElseThrow(() -> new RuntimeException("Volume을 찾을수 없습니다."));

        // The aggregate and volume server are set on the loaded entity, and no explicit save call
        // follows in this method.
        volume.setAggregate(aggregateId);
        volume.setVolumeServer(volumeServer);

        /* #2. create the volume through the management host CLI */
        final String command = NetAppCliConfigMapper.getCreateVolumeCli(vserverName, volume.getNetappVolumeName(), aggregateId, String.valueOf(volumeCreateRequestDTO.getProtocol().getDiskSize(volumeCreateRequestDTO.getSizeGiga())), volumeCreateRequestDTO.getProtocol());

        // The command above sizes the volume through the protocol's getDiskSize applied to
        // sizeGiga, so the CLI size can differ from the requested gigabytes depending on the
        // protocol.
        final JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));
        final String resultCli = jschConnect.command(command);

        log.info("create Volume Info = {}", resultCli);

        // The UUID lookup happens only after the CLI call returns. If the lookup throws, this
        // transaction aborts even though the volume may already exist on the backend.
        final String volumeUuid = getVolumeUuidByVolume(backendHost, volume);
        volume.setNetappVolumeUuid(volumeUuid);

        // Returns the same id that was passed in as volumeId.
        return volume.getId();
    }

    /**
     * Sends DELETE for the stored UUID. The host DTO and HTTP status are stamped onto the returned
     * job info so the receiver knows which backend and outcome it came from.
     */
    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO delete(BackendHost backendHost, Volume volume) {

        final BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

        // The empty anonymous ParameterizedTypeReference subclass captures the generic response
        // type so the REST response body can be deserialized into it.
        NetAppTemplateMaker<String, NetAppExecutedJobInfoResponseDTO> templateMaker = new NetAppTemplateMaker<>(new ParameterizedTypeReference<>() {
        }, backendHostDTO.getApiId(), backendHostDTO.getApiPw(), backendHostDTO.getIp());

        // An empty string is sent as the request body, and no status check is made here, unlike
        // the other REST methods.
        final ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute("", "/api/storage/volumes/" + volume.getNetappVolumeUuid(), HttpMethod.DELETE);

        final NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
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


    public String getVolumeUuidByVolume(final BackendHost backendHost, final Volume volume) {
        // The lookup name is derived from the volume id, not from getNetappVolumeName, which
        // create passes to the CLI.
        final String volumeName = NetAppNamingMapper.extractVolumeName(volume.getId());
        final BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

        NetAppTemplateMaker<String, NetAppRecordsMapper<NetAppVolumeInfoResponseDTO>> templateMaker = new NetAppTemplateMaker<>(new ParameterizedTypeReference<>() {
        }, backendHostDTO.getApiId(), backendHostDTO.getApiPw(), backendHostDTO.getIp());

        final Map<String, String> queryStringSource = new HashMap<>();
        // Sent as the query parameter name=<volumeName> to filter the volume list.
        queryStringSource.put("name", volumeName);

        final ResponseEntity<NetAppRecordsMapper<NetAppVolumeInfoResponseDTO>> execute = templateMaker.execute("", "/api/storage/volumes", HttpMethod.GET, queryStringSource);

        // Throws on any status other than 200, or when the name does not match exactly one record.
        // For example, two volumes sharing the name throw rather than returning the first.
        if (execute.getStatusCode() != HttpStatus.OK || execute.getBody().getRecords().size() != IS_EXIST) {
            throw new RuntimeException("Volume UUID를 찾을수 없습니다");
        }

        // With exactly one record guaranteed by the check above, index 0 is that volume.
        return execute.getBody().getRecords().get(0).getUuid();
    }


    public NetAppVolumeInfoResponseDTO getVolumeDetail(final BackendHost backendHost, final Volume volume) {
        final String volumeUuid = volume.getNetappVolumeUuid();

        // Rejects a volume that is not attached with a bad-request error before any REST call is
        // made.
        if(!volume.volumeIsAttached()) {
            throw CustomBadRequestException.builder()
                    .message("Volume attaching is not completed")
                    .build();
        }

        final BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);


        final NetAppTemplateMaker<String, NetAppVolumeInfoResponseDTO> templateMaker = new NetAppTemplateMaker<>(new ParameterizedTypeReference<>() {
        }, backendHostDTO.getApiId(), backendHostDTO.getApiPw(), backendHostDTO.getIp());

        final Map<String, String> queryStringSource = new HashMap<>();
        // Restricts the response to the guarantee, efficiency and space attributes;
        // checkSpaceGuaranteeIsVolume reads the guarantee map from it.
        queryStringSource.put("fields", "guarantee,efficiency,space");

        final ResponseEntity<NetAppVolumeInfoResponseDTO> execute = templateMaker.execute("", "/api/storage/volumes/" + volumeUuid, HttpMethod.GET, queryStringSource);

        if (execute.getStatusCode() != HttpStatus.OK) {
            throw new RuntimeException("Volume 상세 정보를 가져올수 없습니다");
        }


        return execute.getBody();
    }


    /**
     * Sends a PATCH with body {"guarantee": {"type": "volume"}} to the stored UUID.
     */
    public void setSpaceGuaranteeVolume(final Volume volume, final BackendHost backendHost) {
        final BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

        final NetAppTemplateMaker<NetAppSetVolumeSpaceGuaranteeDTO, String> templateMaker = new NetAppTemplateMaker<>(new ParameterizedTypeReference<>() {
        }, backendHostDTO.getApiId(), backendHostDTO.getApiPw(), backendHostDTO.getIp());

        final HashMap<String, String> guaranteeInfo = new HashMap<>();
        guaranteeInfo.put("type", THICK_PROVISIONING);

        NetAppSetVolumeSpaceGuaranteeDTO netAppSetVolumeSpaceGuaranteeDTO = new NetAppSetVolumeSpaceGuaranteeDTO();
        netAppSetVolumeSpaceGuaranteeDTO.setGuarantee(guaranteeInfo);

        ResponseEntity<String> execute = templateMaker.execute(netAppSetVolumeSpaceGuaranteeDTO, "/api/storage/volumes/" + volume.getNetappVolumeUuid(), HttpMethod.PATCH);
        // Only 202 ACCEPTED counts as success here, so a 200 response would also throw.
        if (execute.getStatusCode() != HttpStatus.ACCEPTED) {
            throw new RuntimeException("SpaceGuaranteeSetting이 실패하였습니다");
        }
    }

    public boolean checkSpaceGuaranteeIsVolume(final BackendHost backendHost, final Volume volume){
        final NetAppVolumeInfoResponseDTO volumeDetail = getVolumeDetail(backendHost, volume);

        // Calling equals on the constant means a guarantee map without a "type" key yields false
        // instead of a null dereference.
        return THICK_PROVISIONING.equals(volumeDetail.getGuarantee().get("type"));
    }

    public void unsetDataCompaction(final VolumeServer volumeServer, final Volume volume, final BackendHost backendHost) {

        // Builds both names from ids: the vserver from the server's share network, and the volume
        // from the entity id.
        final String vserverName = NetAppNamingMapper.extractVserverName(volumeServer.getShareNetwork().getNeutronNetworkId());
        final String volumeName = NetAppNamingMapper.extractVolumeName(volume.getId());

        final String command = NetAppCliConfigMapper.getDataCompactionCli(vserverName,volumeName);

        final JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));

        final String resultCli = jschConnect.command(command,true);

        log.info("DATA_COMPACTION_CLI= {}", resultCli);
    }

    public void unsetCrossDedupe(final VolumeServer volumeServer, final Volume volume, final BackendHost backendHost){
        final String vserverName = NetAppNamingMapper.extractVserverName(volumeServer.getShareNetwork().getNeutronNetworkId());
        final String volumeName = NetAppNamingMapper.extractVolumeName(volume.getId());

        // Follows the same name derivation and SSH call as unsetDataCompaction, differing only in
        // the CLI command built.
        final String command = NetAppCliConfigMapper.getCrossVolumeDedupeCli(vserverName, volumeName);
        final JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));
        final String resultCli = jschConnect.command(command,true);

        log.info("DATA_CROSS_DEDUPE_CLI= {}", resultCli);
    }

    /**
     * Takes a BackendHostDTO directly, unlike the other methods. The size is whole gigabytes, so
     * size 100 becomes "-new-size 100G". The raw CLI output is returned without any check.
     */
    public String resize(final String volumeName, final String vServerName, final int size, BackendHostDTO backendHostDTO){

        final JschConnect jschConnect = new JschConnect(backendHostDTO);


        final String command = String.format("volume size -vserver %s -volume %s -new-size %sG",vServerName,volumeName, size);

        return jschConnect.command(command);
    }

    /**
     * The repository is constructor-injected and is used only by create.
     */
    public NetAppVolumeService(final VolumeRepository volumeRepository) {
        this.volumeRepository = volumeRepository;
    }
}
