/*
 * Keeps locks as database rows so that concurrent tasks can coordinate work on a volume server. A
 * server lock is one row per share network and backend host pair. Callers take it with
 * getVolumeServerSemaphore or beforeDeleteServer, which wait by polling every five seconds, and
 * must later drop it with unSetVolumeServerSemaphore or afterDeleteServer. Volume locks are rows
 * per pair and volume id that are set and cleared without waiting. beforeDeleteServer also waits
 * for those volume locks to clear, so a server delete waits for volume work on that pair.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeSemaphore;
import com.example.ktnas.domain.VolumeServerSemaphore;
import com.example.ktnas.repository.VolumeSemaphoreRepository;
import com.example.ktnas.repository.VolumeServerSemaphoreRepository;
import com.example.ktnas.utils.ThreadHelper;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class SemaphoreService {
    private static final Logger log = LoggerFactory.getLogger(SemaphoreService.class);

    private final VolumeServerSemaphoreRepository volumeServerSemaphoreRepository;
    private final VolumeSemaphoreRepository volumeSemaphoreRepository;


    /**
     * Blocks with no timeout until this share network and host pair is free, then claims it. A
     * separate DataIntegrityViolationException on insert sends it back to waiting. It runs outside
     * any transaction, so each poll and the insert commit on their own and a failed insert can be
     * retried.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public
        void getVolumeServerSemaphore(ShareNetwork shareNetwork, String backendHostId) {
            while (true) {
                try {
                    //1. check volume Server semaphore
                    hangUntilSemaphoreRemoved(shareNetwork.getId(), backendHostId);
                    // 2. set semaphore in DB
                    saveVolumeServerSemaphore(shareNetwork.getId(), backendHostId);
                    return;
                } catch (DataIntegrityViolationException e) {
                    // another thread set the semaphore first; retry
                }
            }

    }

    /**
     * Uses the same wait-then-insert loop as getVolumeServerSemaphore, but it also waits until no
     * volume semaphore row exists for the pair. A server delete therefore starts only after volume
     * work on the pair has released its locks. This method has no transaction annotation of its
     * own.
     */
    public
        void beforeDeleteServer(String shareNetworkId, String backendHostId) {
        while (true) {
            try {
                //1. check volume Server semaphore
                hangUntilBothSemaphoreRemoved(shareNetworkId, backendHostId);
                // 2. set semaphore in DB
                saveVolumeServerSemaphore(shareNetworkId, backendHostId);
                return;
            } catch (DataIntegrityViolationException e) {
                // another thread set the semaphore first; retry
            }
        }

    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void unSetVolumeServerSemaphore(ShareNetwork shareNetwork, String backendHostId) {
        // Checks that the row exists first, so releasing an absent lock does nothing instead of
        // failing. REQUIRES_NEW commits the delete at once, so pollers see the lock gone even
        // while the caller's transaction continues.
        if (volumeServerSemaphoreRepository.existsByShareNetworkIdAndBackendHostId(shareNetwork.getId(), backendHostId))
        {
            VolumeServerSemaphore volumeServerSemaphore = volumeServerSemaphoreRepository.findByShareNetworkIdAndBackendHostId(shareNetwork.getId(), backendHostId);
            volumeServerSemaphoreRepository.delete(volumeServerSemaphore);
        }
    }

    /**
     * Releases the lock taken by beforeDeleteServer. It does the same work as
     * unSetVolumeServerSemaphore but takes the share network id directly.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void afterDeleteServer(String shareNetworkId, String backendHostId) {
        if (volumeServerSemaphoreRepository.existsByShareNetworkIdAndBackendHostId(shareNetworkId, backendHostId))
        {
            VolumeServerSemaphore volumeServerSemaphore = volumeServerSemaphoreRepository.findByShareNetworkIdAndBackendHostId(shareNetworkId, backendHostId);
            volumeServerSemaphoreRepository.delete(volumeServerSemaphore);
        }

    }

    /**
     * Never waits. If the row for this pair and volume already exists, the call returns without
     * error, so calling it twice leaves one row.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void getVolumeSemaphore(ShareNetwork shareNetwork, String backendHostId, String volumeId) {

            if (volumeSemaphoreRepository.findByShareNetworkIdAndBackendHostIdAndVolumeId(shareNetwork.getId(), backendHostId,volumeId).isPresent())
            {
                return;
            }
            else
            {
                volumeSemaphoreRepository.save(VolumeSemaphore.builder()
                        .shareNetworkId(shareNetwork.getId())
                        .backendHostId(backendHostId)
                        .volumeId(volumeId)
                        .build());
            }

    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void unSetVolumeSemaphore(ShareNetwork shareNetwork, String backendHostId, String volumeId) {

        Optional<VolumeSemaphore> optionalVolumeSemaphore = volumeSemaphoreRepository.findByShareNetworkIdAndBackendHostIdAndVolumeId(shareNetwork.getId(), backendHostId, volumeId);
        if(optionalVolumeSemaphore.isPresent()) {
            // Calls the entity's own delete() and then saves the entity, instead of removing the
            // row through the repository as the server lock release does.
            optionalVolumeSemaphore.get().delete();
            volumeSemaphoreRepository.save(optionalVolumeSemaphore.get());
        }
    }



    /**
     * This insert is what claims a server lock. Both acquire loops catch a
     * DataIntegrityViolationException from it and go back to waiting.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public
        void saveVolumeServerSemaphore(String shareNetworkId, String backendHostId) {
        volumeServerSemaphoreRepository.save(VolumeServerSemaphore.builder()
                    .shareNetworkId(shareNetworkId)
                    .backendHostId(backendHostId)
                    .build());
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public
        void hangUntilSemaphoreRemoved(String shareNetworkId, String backendHostId) {
        // Polls with no upper bound, sleeping 5000 ms between checks. It returns only once no
        // server lock row exists for the pair.
        while(volumeServerSemaphoreRepository.existsByShareNetworkIdAndBackendHostId(shareNetworkId, backendHostId)) {
            log.debug("waiting semaphore");
            ThreadHelper.sleep(5000L);
        }
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public
        void hangUntilBothSemaphoreRemoved(String shareNetworkId, String backendHostId) {
        // Keeps waiting while either a server lock or any volume lock exists for the pair, so both
        // kinds must be absent at the same poll.
        while(volumeServerSemaphoreRepository.existsByShareNetworkIdAndBackendHostId(shareNetworkId, backendHostId) ||
                volumeSemaphoreRepository.existsByShareNetworkIdAndBackendHostId(shareNetworkId, backendHostId)) {
            log.debug("waiting semaphore");
            ThreadHelper.sleep(5000L);
        }
    }



}
