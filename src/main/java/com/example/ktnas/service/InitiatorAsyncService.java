/*
 * Registers and removes a user's initiator on a worker thread and sends the change out as one
 * event per attached volume server that the user owns. Both methods follow the same order: persist
 * the change, resolve the NasUser, list its volume servers, then for each server hold the share
 * network and backend host semaphore from SemaphoreService while checking attachment and
 * publishing. The finally block releases that semaphore on every path, including the skip for
 * detached servers, so the next waiter on the pair can proceed.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.Initiator;
import com.example.ktnas.domain.NasUser;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.response.initiator.InitiatorDetailDTO;
import com.example.ktnas.event.event.InitiatorCreateEvent;
import com.example.ktnas.event.event.InitiatorDeleteEvent;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.repository.NasUserRepository;
import com.example.ktnas.repository.VolumeServerJpaRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
@RequiredArgsConstructor
public class InitiatorAsyncService {

    private final VolumeServerJpaRepository volumeServerJpaRepository;
    private final NasUserRepository nasUserRepository;
    private final SemaphoreService semaphoreService;
    private final InitiatorService initiatorService;
    private final ApplicationEventPublisher eventPublisher;

    /**
     * Runs on the executor bean named getAsyncExecutor, so the caller returns at once. Exceptions
     * thrown here, such as the duplicate-IQN rejection from saveIqn or a missing user, are not
     * passed back to that caller.
     */
    @Async("getAsyncExecutor")
    public void create(Initiator initiator) {

        // saveIqn runs in its own new transaction. The initiator row is therefore committed and
        // has its id before any create event refers to it.
        Initiator savedInitiator = initiatorService.saveIqn(initiator);

        NasUser nasUser = nasUserRepository.findById(savedInitiator.getNasUserId()).orElseThrow(() -> CustomBadRequestException.builder()
                .message("Initator를 등록할 user를 찾을수 없습니다")
                .build());

        List<VolumeServer> volumeServers = volumeServerJpaRepository.findAllByNasUser(nasUser);

        for (VolumeServer volumeServer : volumeServers) {
            // Taking the semaphore blocks until nobody else holds this share network and host
            // pair. The attachment check is made only after the lock is held, so a server being
            // detached meanwhile is seen and skipped.
            try {
                // 1. semaphore set
                semaphoreService.getVolumeServerSemaphore(volumeServer.getShareNetwork(), volumeServer.getBackendHostId());
                // 2. volumeServer is in delete process
                if (!volumeServer.vserverIsAttached())
                    continue;
                // 3. event publish
                eventPublisher.publishEvent(new InitiatorCreateEvent(volumeServer.getId(), savedInitiator.getId()));
            } finally {
                // Also runs after the continue above, so the semaphore taken for a skipped server
                // is still released.
                semaphoreService.unSetVolumeServerSemaphore(volumeServer.getShareNetwork(), volumeServer.getBackendHostId());
            }
        }
    }

    /**
     * Unlike create, this method runs in one writable transaction on the async thread, and the
     * lookup, the delete and the user read all share it.
     */
    @Async("getAsyncExecutor")
    @Transactional
    public void delete(String initiatorId, UserInfoDTO userInfoDTO) {
        // Fetching by id and owner checks that the caller owns the initiator. It also keeps the
        // loaded entity, from which each delete event's InitiatorDetailDTO is built after the row
        // is deleted.
        Initiator initiator = initiatorService.findByIdAndUser(initiatorId, userInfoDTO.getUserId());

        initiatorService.delete(initiatorId);

        NasUser nasUser = nasUserRepository.findById(initiator.getNasUserId()).orElseThrow(() -> CustomBadRequestException.builder()
                .message("Initator를 삭제할 user를 찾을수 없습니다")
                .build());

        List<VolumeServer> volumeServers = volumeServerJpaRepository.findAllByNasUser(nasUser);

        for (VolumeServer volumeServer : volumeServers) {

            try {
                // 1. semaphore set
                semaphoreService.getVolumeServerSemaphore(volumeServer.getShareNetwork(), volumeServer.getBackendHostId());

                // 2. volumeServer is in delete process
                if (!volumeServer.vserverIsAttached())
                    continue;

                // 3. event publish
                eventPublisher.publishEvent(new InitiatorDeleteEvent(volumeServer.getId(), InitiatorDetailDTO.from(initiator)));
            } finally {
                semaphoreService.unSetVolumeServerSemaphore(volumeServer.getShareNetwork(), volumeServer.getBackendHostId());
            }
        }
    }


}
