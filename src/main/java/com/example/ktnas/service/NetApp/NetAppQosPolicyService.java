package com.example.ktnas.service.NetApp;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.enums.NasDiskType;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppNamingMapper;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Creates a volume's QoS policy group through SSH CLI; lookup and deletion go through
 * NetAppPolicyRuleService.
 */
@Service
@RequiredArgsConstructor
public class NetAppQosPolicyService {
    private static final Logger log = LoggerFactory.getLogger(NetAppQosPolicyService.class);

    private static final String CREATE_QOS_POLICY_CLI = "qos policy-group create -policy-group %s -vserver %s -max-throughput %siops,%sMB/s";

    private final NetAppPolicyRuleService netAppPolicyRuleService;

    /**
     * The limits follow NasDiskType for the given size. A clone has no disk type yet when this
     * runs, so the backend host's disk type, which its base volume shares, stands in.
     */
    public void create(BackendHost backendHost, int size, VolumeServer volumeServer, Volume volume) {
        NasDiskType diskType = volume.getDiskType() != null ? volume.getDiskType() : backendHost.getNasDiskType();
        long iops = NasDiskType.getIops(size, diskType);
        String command = String.format(CREATE_QOS_POLICY_CLI,
                NetAppNamingMapper.extractVolumeQosPolicyName(volume.getId()),
                volumeServer.getVolumeServerName(),
                iops,
                NasDiskType.getThroughput(iops, diskType));

        JschConnect connect = new JschConnect(BackendHostDTO.from(backendHost));
        String cliResponse = connect.command(command);
        log.info("create Qos Policy Info = {}", cliResponse);
    }

    public String getQosPolicyUuidByVolume(BackendHost backendHost, Volume volume) {
        return netAppPolicyRuleService.getPolicyUuidByName(backendHost, volume);
    }

    public NetAppExecutedJobInfoResponseDTO delete(BackendHost backendHost, String policyUuid) {
        return netAppPolicyRuleService.delete(backendHost, policyUuid);
    }
}
