/*
 * Runs volume creation and deletion on the getAsyncExecutor pool by publishing application events.
 * Creation finds or makes the VolumeServer for the share network and backend host pair and
 * attaches the stored volume to it. It then publishes a vserver create event, followed by a volume
 * create event carrying that server's id. Each phase sits between a SemaphoreService get and unSet
 * pair; the volume phase is also keyed on the volume id.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.self.request.portal.VolumeCreateRequestDTO;
import com.example.ktnas.event.event.VolumeCreateEvent;
import com.example.ktnas.event.event.VolumeDeleteEvent;
import com.example.ktnas.event.event.VserverCreateEvent;
import com.example.ktnas.event.event.VserverDeleteEvent;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.repository.VolumeQueryRepository;
import com.example.ktnas.repository.VolumeRepository;
import com.example.ktnas.repository.VolumeServerRepository;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class VolumeAsyncService {
    private final VolumeRepository volumeRepository;
    private final VolumeServerRepository volumeServerRepository;
    private final ApplicationEventPublisher eventPublisher;
    private final SemaphoreService semaphoreService;
    private final VolumeQueryRepository volumeQueryRepository;

    /**
     * Because the return type is CompletableFuture, an exception thrown here completes the
     * returned future exceptionally, which triggers the rollback callback in VolumeService.create.
     */
    @Async("getAsyncExecutor")
    public CompletableFuture create(ShareNetwork shareNetwork, VolumeCreateRequestDTO volumeCreateRequestDTO, String backendHostId){
        VserverCreateEvent vserverCreateEvent = new VserverCreateEvent(volumeCreateRequestDTO);
        // The caller must have saved the volume already; this lookup is outside both try blocks,
        // so a missing volume throws before any semaphore call.
        Volume volume = volumeRepository.findById(volumeCreateRequestDTO.getVolumeId())
                .orElseThrow(()->CustomBadRequestException.builder().message("Volume 생성중 저장된 Volume을 찾을수 없습니다").build());
        try{
            // Inside the try, so unSetVolumeServerSemaphore runs in the finally even if this call
            // or any later step throws.
            semaphoreService.getVolumeServerSemaphore(shareNetwork, backendHostId);

            Optional<VolumeServer> optionalVolumeServer = volumeServerRepository.findByShareNetworkAndBackendHostId(shareNetwork, backendHostId);

            VolumeServer volumeServer = null;
            if(optionalVolumeServer.isPresent()){
                volumeServer= optionalVolumeServer.get();
            }else{
                volumeServer = volumeServerRepository.save(VolumeServer.from(shareNetwork, backendHostId));
            }
            volume.setVolumeServer(volumeServer);
            volumeRepository.save(volume);
            // Stored on the event because the VolumeCreateEvent below reads the server id after
            // this try block has ended.
            vserverCreateEvent.saveVolumeServerId(volumeServer.getId());
            eventPublisher.publishEvent(vserverCreateEvent);
        }finally{
            semaphoreService.unSetVolumeServerSemaphore(shareNetwork,backendHostId);
        }
        try{
            semaphoreService.getVolumeSemaphore(shareNetwork, backendHostId, volumeCreateRequestDTO.getVolumeId());

            eventPublisher.publishEvent(new VolumeCreateEvent(volumeCreateRequestDTO, vserverCreateEvent.getVolumeServerId()));
        }finally {
            semaphoreService.unSetVolumeSemaphore(shareNetwork, backendHostId, volumeCreateRequestDTO.getVolumeId());
        }

        return new AsyncResult(null).completable();
    }

    @Async("getAsyncExecutor")
    public void delete(String volumeId){
        // A direct self-call skips the Spring proxy, so it runs on this async thread rather than
        // being submitted again.
        delete(volumeId, false);
    }

    @Async("getAsyncExecutor")
    public void delete(String volumeId, boolean rollback){
        String shareNetworkId = volumeQueryRepository.getShareNetworkId(volumeId);
        String backendHostId = volumeQueryRepository.getBackendHostId(volumeId);
        try{
            VolumeDeleteEvent volumeDeleteEvent = new VolumeDeleteEvent(volumeId, rollback);
            eventPublisher.publishEvent(volumeDeleteEvent);

            // If the volume delete event throws, afterDeleteServer still runs in the finally
            // without a matching beforeDeleteServer call.
            semaphoreService.beforeDeleteServer(shareNetworkId, backendHostId);
            eventPublisher.publishEvent(VserverDeleteEvent.from(volumeDeleteEvent));
        } finally {
                semaphoreService.afterDeleteServer(shareNetworkId, backendHostId);
        }
    }
}
