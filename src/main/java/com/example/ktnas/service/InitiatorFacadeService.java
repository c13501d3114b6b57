/*
 * Entry point for initiator requests. It builds the Initiator from the caller's user id and the
 * request fields, then hands it to InitiatorAsyncService, which does the persistence and event
 * work on another thread.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.Initiator;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.portal.InitiatorCreateRequestDTO;
import com.example.ktnas.dto.self.response.initiator.InitiatorDetailDTO;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class InitiatorFacadeService {

    private final InitiatorAsyncService initiatorAsyncService;



    public InitiatorDetailDTO create(UserInfoDTO userInfoDTO, InitiatorCreateRequestDTO requestDTO) {

        Initiator initiator = Initiator.builder()
                .nasUserId(userInfoDTO.getUserId())
                .lunOsType(requestDTO.getLunOsType())
                .iqn(requestDTO.getIqn())
                .iqnAlias(requestDTO.getInitiatorName())
                .build();

        // Returns before the save and the duplicate check have run. The response is built from
        // this in-memory builder object, not from a saved entity.
        initiatorAsyncService.create(initiator);

        return InitiatorDetailDTO.from(initiator);
    }

    public void delete(UserInfoDTO userInfoDTO, String initiatorId) {

        initiatorAsyncService.delete(initiatorId, userInfoDTO);
    }
}
