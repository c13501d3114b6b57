/*
 * Builds one VLAN-create CLI command for each node of the resource and sends them all through one
 * SSH connection to the resource's backend host. The VLAN name is worked out once, from the
 * backend host's port name and the share network's VLAN id, so every node gets a port with the
 * same name. The CLI's answer is only logged.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.dto.self.self.NetAppResourceInfoSelfDTO;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppCliConfigMapper;
import com.example.ktnas.utils.NetAppNamingMapper;

import java.util.LinkedList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Creates the VLAN port on every node through SSH CLI.
 */
@Service
@RequiredArgsConstructor
public class NetAppVlanService {
    private static final Logger log = LoggerFactory.getLogger(NetAppVlanService.class);

    public void create(NetAppResourceInfoSelfDTO resource) {
        ShareNetwork shareNetwork = resource.getShareNetwork();
        // Computed once outside the loop, so each node's command names the same VLAN port.
        String vlanName = NetAppNamingMapper.extractVlanName(resource.getBackendHost().getPortName(), shareNetwork.getVlanId());

        JschConnect connect = new JschConnect(BackendHostDTO.from(resource.getBackendHost()));
        List<String> commands = new LinkedList<>();

        // One command per node, in the order of the node list; with no nodes the list stays empty.
        for (String node : resource.getNodes()) {
            commands.add(NetAppCliConfigMapper.getCreateVlanCli(node, vlanName));
        }

        // Every command goes in this single call over the one connection. The response text is
        // only logged; nothing in this method inspects it.
        String cliResponse = connect.command(commands);
        log.info("create Vlan Info = {}", cliResponse);
    }
}
