/*
 * Creates a volume's mount path (junction) on its vserver with one SSH CLI command. The path and
 * the backend volume name come from the stored Volume record.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.repository.VolumeRepository;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppCliConfigMapper;
import com.example.ktnas.utils.NetAppNamingMapper;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class NetAppMountPathService {

    private static final Logger log = LoggerFactory.getLogger(NetAppMountPathService.class);
    private final VolumeRepository volumeRepository;

    public String create(BackendHost backendHost, ShareNetwork shareNetwork, String volumeId){
        String vserverName = NetAppNamingMapper.extractVserverName(shareNetwork.getNeutronNetworkId());
        // An unknown volume id throws a message-less RuntimeException before any connection to the
        // backend is opened.
        Volume volume = volumeRepository.findById(volumeId).orElseThrow(RuntimeException::new);
        String volumeName = volume.getNetappVolumeName();
        String mountPath = volume.getMountPath();

        String command = NetAppCliConfigMapper.getCreateMountPathCli(vserverName, volumeName, mountPath);

        /**
         * backend server 에 CLI 요청
         */
        JschConnect connect = new JschConnect(BackendHostDTO.from(backendHost));
        String cliResponse = connect.command(command);

        log.info("create MountPath Info = {}", cliResponse);

         // The returned value is the mount path stored on the Volume record, not anything read
         // from the CLI output, which is only logged.
         return mountPath;
    }

}
