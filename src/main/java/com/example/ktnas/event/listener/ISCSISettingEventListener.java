/*
 * Handles an iSCSI setting event carrying a volume id and a size in gigabytes. It loads the
 * volume, then derives the NetApp volume name, the vserver name from the share network's Neutron
 * id, and the LUN name from the volume id. It also looks up the volume server's backend host and
 * checks that an aggregate there can hold the requested size.
 */
package com.example.ktnas.event.listener;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.dto.netapp.response.get.AggregateUuidDTO;
import com.example.ktnas.event.event.ISCSISettingEvent;
import com.example.ktnas.service.BackendHostService;
import com.example.ktnas.service.NetApp.NetAppBackendHostService;
import com.example.ktnas.service.NetApp.NetAppLunService;
import com.example.ktnas.service.VolumeService;
import com.example.ktnas.utils.NetAppNamingMapper;

import lombok.RequiredArgsConstructor;
import org.springframework.context.ApplicationListener;

@RequiredArgsConstructor
public class ISCSISettingEventListener implements ApplicationListener<ISCSISettingEvent> {

    private final NetAppLunService netAppLunService;
    private final NetAppBackendHostService netAppBackendHostService;
    private final VolumeService volumeService;
    private final BackendHostService backendHostService;

    @Override
    public void onApplicationEvent(ISCSISettingEvent event) {
        // The event stores the volume id as its source, so the cast to String is safe for events
        // built by ISCSISettingEvent.
        String volumeId = (String) event.getSource();
        int size = event.getSize();
        Volume volume = volumeService.findById(volumeId);

        ISCSISetting(volume, size);

    }

    private void ISCSISetting(Volume volume, int size){
        String volName = volume.getNetappVolumeName();
        ShareNetwork shareNetwork = volume.getVolumeServer().getShareNetwork();
        // The vserver name is derived from the Neutron network id, not from the volume server's
        // own name.
        String vserverName = NetAppNamingMapper.extractVserverName(shareNetwork.getNeutronNetworkId());
        String lunName = NetAppNamingMapper.extractLunName(volume.getId());
        String backendHostId = volume.getVolumeServer().getBackendHostId();
        BackendHost backendHost = backendHostService.findById(backendHostId);
        // A size of 50 gives the string "50G".
        String sizegiga = size+"G";
        // With no aggregate able to take the size, a plain RuntimeException stops the handler.
        AggregateUuidDTO aggregateUuidDTO = netAppBackendHostService.getAvailableAggregateFromBackendHost(backendHost, size)
                .orElseThrow(() -> new RuntimeException("사용 가능한 Aggregate가 없습니다"));
    }
}
