/*
 * Reads, saves and deletes Initiator rows keyed by user, and rejects duplicates on save. The class
 * default is a read-only transaction, and saveIqn and delete override it with writable ones.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.Initiator;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.repository.InitiatorRepository;

import java.util.List;
import java.util.Optional;

import javax.persistence.LockModeType;

import lombok.RequiredArgsConstructor;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class InitiatorService {


    private final InitiatorRepository initiatorRepository;


    @Transactional(readOnly = true)
    public List<Initiator> findAllByNasUser(String nasUserId) {
        return initiatorRepository.findAllByNasUserId(nasUserId);
    }

    /**
     * REQUIRES_NEW gives a writable transaction that commits when this method returns, independent
     * of the caller's read-only one.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    public Initiator saveIqn(Initiator initiator) {

        findAllByNasUser(initiator.getNasUserId());

        // A duplicate means the same user, IQN and LUN OS type together. For example, the same IQN
        // with a different OS type is saved as a new row.
        Optional<Initiator> savedInitiator = initiatorRepository.findByNasUserIdAndIqnAndLunOsType(initiator.getNasUserId(),initiator.getIqn(),initiator.getLunOsType());
        if (savedInitiator.isPresent()) {
            throw CustomBadRequestException.builder().message("IQN은 중복하여 등록할수 없습니다").build();
        }


        return initiatorRepository.save(initiator);
    }

    public Initiator findById(String initiatorId) {
        return initiatorRepository.findById(initiatorId).orElseThrow(()-> CustomBadRequestException.builder()
                .message("존재하지 않는 Initiator입니다")
                .build());
    }

    /**
     * Matches on both id and owner, so another user's initiator gets the same not-found error as a
     * missing one.
     */
    public Initiator findByIdAndUser(String initiatorId, String nasUserId) {
        return initiatorRepository.findByIdAndNasUserId(initiatorId, nasUserId).orElseThrow(()-> CustomBadRequestException.builder()
                .message("존재하지 않는 Initiator입니다")
                .build());
    }

    @Transactional
    public void delete(String initiatorId) {

        initiatorRepository.deleteById(initiatorId);
    }


}
