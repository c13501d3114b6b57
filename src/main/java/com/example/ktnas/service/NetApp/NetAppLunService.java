/*
 * Creates LUNs and maps them to initiator groups by sending single CLI commands over SSH. create
 * and mappingLun build the LUN path from the volume name and OS type in the same way. Calling
 * mappingLun with the same volume name and OS type after create therefore targets the LUN that
 * create made.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.enums.LunOsType;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppCliConfigMapper;
import com.example.ktnas.utils.NetAppNamingMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NetAppLunService {
    private static final Logger log = LoggerFactory.getLogger(NetAppLunService.class);

    /**
     * sizeGiga is passed to the command builder as a string, without parsing or range checks here.
     */
    public void create(BackendHost backendHost, String vserverName, String volumeName, String sizeGiga, LunOsType lunOsType){
        String lunPath = NetAppNamingMapper.extractLunPath(volumeName, lunOsType);
        String command = NetAppCliConfigMapper.getCreateLunCli(vserverName, lunPath, sizeGiga, lunOsType);

        /**
         * backend server 에 CLI 요청
         */
        JschConnect connect = new JschConnect(BackendHostDTO.from(backendHost));
        String cliResponse = connect.command(command);
        log.info("create Lun Info = {}", cliResponse);

    }

    public void mappingLun(BackendHost backendHost, String vserverName, String volumeName, String shareNetworkId, LunOsType lunOsType){
        // The initiator group name comes from the share network id and OS type, so all LUNs of one
        // share network and OS type map to the same group.
        String igroupName = NetAppNamingMapper.extractIgroupName(shareNetworkId, lunOsType);
        String lunPath = NetAppNamingMapper.extractLunPath(volumeName, lunOsType);
        String command = NetAppCliConfigMapper.getMappingLunCli(vserverName, lunPath, igroupName);

        /**
         * backend server 에 CLI 요청
         */
        JschConnect connect = new JschConnect(BackendHostDTO.from(backendHost));
        String cliResponse = connect.command(command);
        log.info("Lun Mapping Info = {}", cliResponse);
    }
}
