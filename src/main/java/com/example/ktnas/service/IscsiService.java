/*
 * Answers iSCSI questions about a volume server: whether any of its network interfaces carries the
 * iSCSI LIF flag, and which LUN id to hand out next.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.repository.VolumeRepository;
import com.example.ktnas.repository.VolumeServerRepository;

import java.util.LinkedList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class IscsiService {

    private final VolumeServerRepository volumeServerRepository;
    private final VolumeRepository volumeRepository;

    /**
     * Throws a bare RuntimeException for an unknown volume server id. Returns true as soon as one
     * entry in the server's LIF list has the iSCSI flag.
     */
    public boolean isIscsiLifCreated(String volumeServerId) {
        VolumeServer volumeServer = volumeServerRepository.findById(volumeServerId).orElseThrow(() -> new RuntimeException());

        if(volumeServer.getNasLifList().stream().anyMatch(l->l.getIscsiLif())) {
            return true;
        }
        return false;
    }

    /**
     * Picks the smallest positive LUN id not used by this server's iSCSI volumes. For example,
     * stored ids "1", "2" and "4" give "3". Each stored lunId must parse as an integer, or
     * Integer.parseInt throws NumberFormatException.
     */
    public String findLunId(String volumeServerId) {
        List<Volume> volumeList = volumeRepository.findByVolumeServerIdAndNasProtocolType(volumeServerId, NasProtocolType.iSCSI);
        List<Integer> lunIds = new LinkedList<>();
        int newLunId = 1;

        if(!volumeList.isEmpty()) {
            for (Volume volume : volumeList) {
                lunIds.add(Integer.parseInt(volume.getLunId()));
            }
        }

        for (int i = 1; i <=4000 ; i++) {
            if(!lunIds.contains(i)) {
                newLunId = i;
                break;
            }
        }

        // A chosen id of 4000 is rejected, so any returned id lies between 1 and 3999.
        if (newLunId>=4000) {
            throw CustomInternalErrorException.builder().build();
        }

        return Integer.toString(newLunId);
    }

}
