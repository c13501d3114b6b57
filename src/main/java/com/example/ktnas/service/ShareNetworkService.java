/*
 * Creates, lists, shows and deletes share networks, each scoped to a NasUser and to an
 * availability zone looked up by name. Creation derives the subnet mask from the request CIDR and
 * creates the project's NasUser on first use. Reads and deletes use the NasUser carried in the
 * caller's UserInfoDTO, so lookups are limited to that user's networks. Deletion is refused while
 * the network still has volume servers; otherwise it is carried out by
 * UpdateRecursiveNetappRepository.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.AvailabilityZone;
import com.example.ktnas.domain.NasUser;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.sharenetwork.post.ShareNetworkPostRequestDTO;
import com.example.ktnas.dto.self.response.sharenetwork.get.ShareNetworkDetailDTO;
import com.example.ktnas.exception.CustomNotFoundException;
import com.example.ktnas.repository.AvailabilityZoneRepository;
import com.example.ktnas.repository.NasUserRepository;
import com.example.ktnas.repository.ShareNetworkRepository;
import com.example.ktnas.repository.UpdateRecursiveNetappRepository;
import com.example.ktnas.utils.OpenStackRestAPIService;
import com.example.ktnas.utils.ParseIPHelper;

import java.util.Arrays;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class ShareNetworkService {

    /**
     * This field and openStackRestAPIService below are injected by field, because the Lombok
     * constructor only takes final fields.
     */
    @PersistenceContext
    EntityManager em;


    private final NasUserRepository nasUserRepository;
    private final AvailabilityZoneRepository availabilityZoneRepository;
    private final ShareNetworkRepository shareNetworkRepository;
    private final UpdateRecursiveNetappRepository updateRecursiveNetappRepository;


    @Autowired
    OpenStackRestAPIService openStackRestAPIService;

    @Transactional
    public ResponseEntity<Object> createShareNetwork(String projectId, String availabilityZoneName, ShareNetworkPostRequestDTO shareNetworkRequestDTO) {
        String neutronNetworkId = shareNetworkRequestDTO.getNeutronNetworkId();
        // Optional.get throws NoSuchElementException when no zone has this name. The other methods
        // look the zone up in the same way.
        AvailabilityZone availabilityZone = availabilityZoneRepository.findByAvailabilityZoneName(availabilityZoneName).get();
        String vlanId = shareNetworkRequestDTO.getVlanId();
        String cidr = shareNetworkRequestDTO.getCidr();
        // The SUBNET part that ParseIPHelper splits out of the CIDR is passed to CidrToNetmask,
        // and the result is stored next to the CIDR itself.
        String subnetMask = ParseIPHelper.CidrToNetmask(ParseIPHelper.splitIpAndSubnet(cidr).get("SUBNET"));
        Optional<NasUser> nasUser = nasUserRepository.findByProjectId(projectId);
        // A project's first share network creates its NasUser. Saving it inside this transaction
        // gives it the identity that the ShareNetwork then references.
        if(!nasUser.isPresent()) {
            nasUser = Optional.of(NasUser.builder().projectId(projectId).build());
            nasUser = Optional.of(nasUserRepository.save(nasUser.get()));
        }

        ShareNetwork shareNetwork = ShareNetwork.builder()
                .neutronNetworkId(neutronNetworkId)
                .nasUser(nasUser.get())
                .subnetMask(subnetMask)
                .cidr(cidr)
                .vlanId(vlanId)
                .availabilityZone(availabilityZone)
                .build();

        shareNetwork = shareNetworkRepository.save(shareNetwork);
        ShareNetworkDetailDTO shareNetworkDTO = ShareNetworkDetailDTO.from(shareNetwork);

        // Always answers 200 with the saved network's details.
        return ResponseEntity.status(HttpStatus.OK).body(shareNetworkDTO);
    }

    public Page<ShareNetworkDetailDTO> getShareNetwork(Pageable pageable, UserInfoDTO userInfoDTO, String availabilityZoneName) {
        NasUser nasUser = userInfoDTO.getNasUser();
        AvailabilityZone availabilityZone = availabilityZoneRepository.findByAvailabilityZoneName(availabilityZoneName).get();
        // Pages only the networks of the caller's user in the named zone, mapping each one to a
        // detail DTO.
        return shareNetworkRepository.findAllByAvailabilityZoneAndNasUser(availabilityZone, nasUser, pageable).map(i -> ShareNetworkDetailDTO.from(i));
    }

    public ResponseEntity getShareNetworkDetail(UserInfoDTO userInfoDTO, String shareNetworkId, String availabilityZoneName) {
        AvailabilityZone availabilityZone = availabilityZoneRepository.findByAvailabilityZoneName(availabilityZoneName).get();
        NasUser nasUser = userInfoDTO.getNasUser();

        // Looks up by user, id and zone together. A network that exists in another zone or belongs
        // to another user is therefore reported as not found.
        ShareNetwork shareNetwork = shareNetworkRepository.findByNasUserAndIdAndAvailabilityZone(nasUser, shareNetworkId, availabilityZone).orElseThrow(() -> CustomNotFoundException.builder()
                .message(String.format("Share Network %s not found", shareNetworkId))
                .build());
        ShareNetworkDetailDTO shareNetworkDetailDTO = ShareNetworkDetailDTO.from(shareNetwork);
        return ResponseEntity.status(HttpStatus.OK).body(shareNetworkDetailDTO);
    }

    @Transactional
    public ResponseEntity deleteShareNetwork(UserInfoDTO userInfoDTO, String shareNetworkId, String availabilityZoneName) {
        AvailabilityZone availabilityZone = availabilityZoneRepository.findByAvailabilityZoneName(availabilityZoneName).get();
        NasUser nasUser = userInfoDTO.getNasUser();

        ShareNetwork shareNetwork = shareNetworkRepository.findByNasUserAndIdAndAvailabilityZone(nasUser, shareNetworkId, availabilityZone).orElseThrow(() -> CustomNotFoundException.builder()
                .message(String.format("Share Network %s not found", shareNetworkId))
                .build());

        // A network that still has any volume server is not deleted. The caller gets a 400
        // response with a message instead of an exception.
        if(shareNetwork.getVolumeServerList().size()  > 0) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(String.format("volume server list should be empty"));
        }


        // The delete goes through UpdateRecursiveNetappRepository with a one-element id list, not
        // through shareNetworkRepository.
        updateRecursiveNetappRepository.deleteShareNetwork(Arrays.asList(shareNetworkId));
        return ResponseEntity.status(HttpStatus.OK).body(String.format("Sharenetwork Id %s deleted", shareNetworkId));
    }

    /**
     * Unlike the detail lookup, this one is not scoped to a user or zone. It throws a plain
     * RuntimeException when the id is unknown.
     */
    public ShareNetwork findById(String id) {
        return shareNetworkRepository.findById(id).orElseThrow(() -> new RuntimeException("ShareNetwork를 찾을수 없습니다"));
    }


}
