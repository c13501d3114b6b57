/*
 * Provisions data network interfaces on a storage backend for one share network and removes them
 * again. create finds the registered vserver, picks one free IP per node from the requested range
 * and builds one CLI command per node, iSCSI or file-data, pairing nodes and IPs by position. It
 * sends all commands in one SSH call and only then stores one NasLif row per node. Those rows are
 * the in-use set that later getAvailableIp calls exclude. delete uses the REST API instead and
 * filters interfaces by vserver name and protocol service.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.annotation.NetAppRestApi;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.NasLif;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.repository.NasLifJpaRepository;
import com.example.ktnas.repository.NasLifRepository;
import com.example.ktnas.repository.VolumeServerRepository;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppCliConfigMapper;
import com.example.ktnas.utils.NetAppNamingMapper;
import com.example.ktnas.utils.NetAppTemplateMaker;
import com.example.ktnas.utils.ParseIPHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class NetAppLifService {
    private static final Logger log = LoggerFactory.getLogger(NetAppLifService.class);
    private static final int IS_EXIST = 1;

    private final NasLifRepository nasLifRepository;
    private final NasLifJpaRepository nasLifJpaRepository;
    private final VolumeServerRepository volumeServerRepository;


    /**
     * REQUIRES_NEW gives this method its own transaction, so the saved NasLif rows commit on
     * return even if the caller's surrounding transaction later rolls back.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void create(ShareNetwork shareNetwork, BackendHost backendHost, List<String> nodes, VolumeCreateRequestDTO requestDTO){

        String vserverName = NetAppNamingMapper.extractVserverName(shareNetwork.getNeutronNetworkId());
        String vlanNumber = shareNetwork.getVlanId();
        String vlanName = NetAppNamingMapper.extractVlanName(backendHost.getPortName(), vlanNumber);

        // The vserver must already be recorded for this backend host; otherwise a message-less
        // RuntimeException is thrown before any IP is picked or command sent.
        VolumeServer volumeServer = volumeServerRepository.findByVolumeServerNameAndBackendHostId(vserverName,
                        backendHost.getId()).
                orElseThrow(RuntimeException::new);

        // Exactly nodes.size() addresses are requested, one per node, because the loops below read
        // ips.get(i) for every node index i.
        List<String> ips = getAvailableIp(shareNetwork, nodes.size(), requestDTO.getStartIp(), requestDTO.getEndIp());
        // One netmask, taken from the SUBNET part of the share network CIDR, is shared by every
        // interface command built below.
        String netmask = ParseIPHelper.CidrToNetmask(
                ParseIPHelper.splitIpAndSubnet(shareNetwork.getCidr()).get("SUBNET"));
        // Commands from all nodes are gathered here so a single SSH call runs them together.
        List<String> commands = new LinkedList<>();

        // Only iSCSI takes the iSCSI template; every other protocol value goes to the normal
        // file-data template.
        if (requestDTO.getProtocol()==NasProtocolType.iSCSI){
            createIscsiLif(vserverName, vlanNumber, vlanName, nodes, ips, netmask, commands);
        }else{
            createNormalLif(vserverName, vlanNumber, vlanName, nodes, ips, netmask, commands);
        }

        /**
         * backend server 에 CLI 요청
         */
        JschConnect connect = new JschConnect(BackendHostDTO.from(backendHost));
        // The whole batch goes in one call, and the response text is only logged, not inspected.
        String cliResponse = connect.command(commands);
        log.info("create nasLIF Info = {}", cliResponse);

        // Rows are written after the CLI call, with the same node-to-IP pairing the commands used,
        // so the database mirrors what was sent.
        saveLifEntity(nodes, ips, volumeServer, requestDTO.getProtocol());
    }


    /**
     * Node i gets ips.get(i), and the interface name is built from the VLAN number and that IP, so
     * different IPs on one VLAN give different names.
     */
    private void createIscsiLif(String vserverName, String vlanNumber, String vlanName, List<String> nodes, List<String> ips, String netmask, List<String> commands) {
        for (int i=0; i < nodes.size();i++) {
            String lifName =  NetAppNamingMapper.extractLifName(vlanNumber, ips.get(i));

            commands.add(NetAppCliConfigMapper.getCreateIscsiLifCli(vserverName, lifName, ips.get(i), netmask, nodes.get(i), vlanName));
        }
    }

    private void createNormalLif(String vserverName, String vlanNumber, String vlanName, List<String> nodes, List<String> ips, String netmask, List<String> commands) {
        for (int i=0; i < nodes.size();i++) {
            String lifName =  NetAppNamingMapper.extractLifName(vlanNumber, ips.get(i));

            // Same pairing as the iSCSI variant, but with the fixed "default-data-files" service
            // policy added to each command.
            commands.add(NetAppCliConfigMapper.getCreateLifCli(vserverName, lifName, "default-data-files", ips.get(i), netmask, nodes.get(i), vlanName));
        }
    }

    /**
     * Builds one NasLif per node, linked to the vserver; every row of one call gets the same
     * iscsiLif flag, true only for iSCSI.
     */
    private void saveLifEntity(List<String> nodes, List<String> ips, VolumeServer volumeServer, NasProtocolType nasProtocolType){
        List<NasLif> nasLifs = new LinkedList<>();
        for(int i=0; i<nodes.size(); i++){
            nasLifs.add(
                    NasLif.builder()
                            .node(nodes.get(i))
                            .lifIp(ips.get(i))
                            .volumeServer(volumeServer)
                            .iscsiLif(nasProtocolType==NasProtocolType.iSCSI)
                            .build()
            );
        }

        nasLifRepository.saveAll(nasLifs);
    }

    // 이미 사용 중인 LIF IP 를 제외하고 범위 안에서 필요한 수만큼 IP 를 고른다
    private List<String> getAvailableIp(ShareNetwork shareNetwork, int getIpNumber, String startIp, String endIp){
        // The in-use set is the IPs of NasLif rows already recorded for this share network, the
        // rows that saveLifEntity writes.
        List<String> usingIps = nasLifJpaRepository.getLifByShareNetwork(shareNetwork).stream().map(NasLif::getLifIp).collect(Collectors.toList());
        return ParseIPHelper.getAvailableIpsInCidr(startIp, endIp, getIpNumber, usingIps);
    }


    public void update(NetAppNamingMapper netAppNamingMapper) {
    }

    /**
     * Deletes by query rather than by id: every interface matching the vserver name and the
     * protocol's service name is targeted, and the response is returned with the backend details
     * and HTTP status attached.
     */
    @NetAppRestApi
    public NetAppExecutedJobInfoResponseDTO delete(BackendHost backendHost, VolumeServer volumeServer, NasProtocolType nasProtocolType){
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
        queryStringSource.put("svm.name", volumeServer.getVolumeServerName());
        queryStringSource.put("services", nasProtocolType.getNetAppProtocolServiceName());

        ResponseEntity<NetAppExecutedJobInfoResponseDTO> execute = templateMaker.execute("", "/api/network/ip/interfaces", HttpMethod.DELETE, queryStringSource);

        // The response body is dereferenced directly, so this needs a response that has a body.
        NetAppExecutedJobInfoResponseDTO responseDTO = execute.getBody();
        responseDTO.setBackendHostDTO(backendHostDTO);
        responseDTO.setHttpStatus(execute.getStatusCode());
        return responseDTO;
    }


    public List findAll() {
        return null;
    }

}
