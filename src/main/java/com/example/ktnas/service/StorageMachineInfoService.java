/*
 * Manages records describing storage machines. create builds one from the request's name, versions
 * and memo and saves it, while delete applies the entity's own delete method and saves it. The
 * read methods return a page or a single record. Lookups by id that find nothing raise a not-found
 * error with no message.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.StorageMachineInfo;
import com.example.ktnas.dto.self.request.storage.post.StorageMachineInfoDTO;
import com.example.ktnas.dto.self.response.storage.get.StorageMachineListResponseDTO;
import com.example.ktnas.dto.self.response.storage.post.StorageMachineInfoResponseDTO;
import com.example.ktnas.exception.CustomNotFoundException;
import com.example.ktnas.repository.StorageMachineInfoQueryRepository;
import com.example.ktnas.repository.StorageMachineInfoRepository;

import lombok.RequiredArgsConstructor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class StorageMachineInfoService {

    private final StorageMachineInfoRepository storageMachineInfoRepository;
    private final StorageMachineInfoQueryRepository storageMachineInfoQueryRepository;

    public StorageMachineInfoResponseDTO create(StorageMachineInfoDTO storageMachineInfoDTO){
        StorageMachineInfo storageMachineInfo = StorageMachineInfo.builder()
                .storageName(storageMachineInfoDTO.getStorageName())
                .storageVersion(storageMachineInfoDTO.getStorageVersion())
                .innerProcessVersion(storageMachineInfoDTO.getInnerProcessVersion())
                .memo(storageMachineInfoDTO.getMemo())
                .build();

        storageMachineInfoRepository.save(storageMachineInfo);
        return StorageMachineInfoResponseDTO.from(storageMachineInfo);
    }

    /**
     * Answers 200 with an empty body once the record is found and saved; an unknown id throws
     * before that.
     */
    public ResponseEntity delete(String storageId){
        StorageMachineInfo storageMachineInfo = storageMachineInfoRepository.findById(storageId).orElseThrow(() -> CustomNotFoundException.builder().build());
        storageMachineInfo.delete();
        storageMachineInfoRepository.save(storageMachineInfo);
        return new ResponseEntity(HttpStatus.OK);
    }

    /**
     * Paging and mapping to list DTOs are left to the query repository.
     */
    public Page<StorageMachineListResponseDTO> getList(Pageable pageable){
        return storageMachineInfoQueryRepository.getAll(pageable);
    }

    public StorageMachineInfoResponseDTO getDetail(String storageId){
        StorageMachineInfo storageMachineInfo = storageMachineInfoRepository.findById(storageId).orElseThrow(() -> CustomNotFoundException.builder().build());
        return StorageMachineInfoResponseDTO.from(storageMachineInfo);
    }
}
