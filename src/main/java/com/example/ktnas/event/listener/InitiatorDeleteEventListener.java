/*
 * Removes an initiator's IQN from a vserver's NetApp igroup when an InitiatorDeleteEvent arrives.
 * It loads the volume server and its backend host, returns early when the vserver has no igroups,
 * and otherwise builds the igroup name from the share network's Neutron id and the initiator's LUN
 * OS type. It then fetches that igroup's info to get its UUID and deletes the IQN from it. Missing
 * records raise CustomBadRequestException.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.netapp.response.get.NetAppIgroupInfoResponseDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppRecordsMapper;
import com.example.ktnas.dto.self.response.initiator.InitiatorDetailDTO;
import com.example.ktnas.enums.LunOsType;
import com.example.ktnas.event.event.InitiatorDeleteEvent;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.repository.BackendHostRepository;
import com.example.ktnas.repository.VolumeServerRepository;
import com.example.ktnas.service.NetApp.NetAppIgroupService;
import com.example.ktnas.utils.NetAppNamingMapper;

import lombok.RequiredArgsConstructor;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class InitiatorDeleteEventListener {

    private final NetAppIgroupService netAppIgroupService;

    private final VolumeServerRepository volumeServerRepository;

    private final BackendHostRepository backendHostRepository;

    @EventListener
    public void onApplicationEvent(InitiatorDeleteEvent event) {

        deleteInitiator(event.getVolumeServerId(), event.getInitiatorDetailDTO());
    }

    private void deleteInitiator(String volumeServerId, InitiatorDetailDTO initiatorDetailDTO) {

        // The error message mentions registering even though this path deletes.
        VolumeServer volumeServer = volumeServerRepository.findById(volumeServerId)
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message("initiator를 등록할 vserver를 찾을수 없습니다").build());

        BackendHost backendHost = backendHostRepository.findById(volumeServer.getBackendHostId())
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message("vserver와 매핑된 backendhost가 존재하지 않습니다").build());

        // A vserver that never had an iSCSI volume has no igroups, so nothing of the initiator to
        // remove.
        if (netAppIgroupService.countByVserver(backendHost, volumeServer.getVolumeServerName()) == 0) return;

        ShareNetwork shareNetwork = volumeServer.getShareNetwork();

        // valueOf needs the exact text LINUX or WINDOWS; any other value throws
        // IllegalArgumentException.
        String igroupName = NetAppNamingMapper.extractIgroupName(shareNetwork.getNeutronNetworkId(),
                LunOsType.valueOf(initiatorDetailDTO.getLunOsType()));

        NetAppRecordsMapper<NetAppIgroupInfoResponseDTO> igroupInfo = netAppIgroupService.getIgroupInfo(backendHost, volumeServer, igroupName);

        // Only the first record is used, and get(0) throws if no igroup matches the name.
        String igroupUuid = igroupInfo.getRecords().get(0).getUuid();

        // The initiator is matched by IQN inside the igroup identified by its UUID.
        netAppIgroupService.deleteInitiator(backendHost, volumeServer, initiatorDetailDTO.getIqnName(), igroupUuid);
    }
}
