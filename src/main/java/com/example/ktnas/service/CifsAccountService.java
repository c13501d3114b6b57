/*
 * Manages CIFS user accounts that belong to a caller's share networks inside one availability
 * zone. Create checks that the share network is the caller's and is in that zone, and it rejects
 * duplicate or invalid names. It then creates the user on every volume server of the share network
 * and grants it Full_Control on each CIFS volume over SSH before saving the record. Delete runs
 * the matching removal commands on each volume server and then soft-deletes the record. Update
 * changes the password through NetAppCifsService before storing it. Repository writes share the
 * class-level transaction, but a rollback cannot reverse commands already sent to the hosts.
 */
package com.example.ktnas.service;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.CifsAccount;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.dto.self.request.cifsaccount.patch.CifsAccountPatchRequestDTO;
import com.example.ktnas.dto.self.request.cifsaccount.post.CifsAccountPostRequestDTO;
import com.example.ktnas.dto.self.response.cifsaccount.get.CifsAccountListResponseDTO;
import com.example.ktnas.dto.self.response.cifsaccount.get.CifsAccountResponseDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.exception.CustomNotFoundException;
import com.example.ktnas.repository.BackendHostRepository;
import com.example.ktnas.repository.CifsAccountQueryRepository;
import com.example.ktnas.repository.CifsAccountRepository;
import com.example.ktnas.repository.ShareNetworkRepository;
import com.example.ktnas.service.NetApp.NetAppCifsService;
import com.example.ktnas.utils.CifsAccountUtil;
import com.example.ktnas.utils.JschConnect;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Transactional
@Slf4j
public class CifsAccountService {

    private final ShareNetworkRepository shareNetworkRepository;

    private final CifsAccountRepository cifsAccountRepository;

    private final BackendHostRepository backendHostRepository;

    private final CifsAccountQueryRepository cifsAccountQueryRepository;

    private final NetAppCifsService netAppCifsService;

    private final CifsAccountUtil cifsAccountUtil;

    // characters that Windows does not allow in user names
    private static final String INVALID_ACCOUNT_NAME_CHARACTERS = "\"/[]:;|=,+*?<>";

    /**
     * Rejects control characters below 0x20, DEL (0x7f) and any character from the set above. For
     * example, "bob,admin" fails on the comma. An empty name has no characters and passes. A null
     * name throws from toCharArray.
     */
    private void checkAccountName(String accountName) {
        for (char c : accountName.toCharArray()) {
            if (c < 0x20 || c == 0x7f || INVALID_ACCOUNT_NAME_CHARACTERS.indexOf(c) >= 0) {
                throw CustomBadRequestException.builder()
                        .message("Account name contains invalid characters")
                        .build();
            }
        }
    }

    /**
     * Validates the name, then wraps it in double quotes so that a name containing spaces reaches
     * the CLI as one argument. The double quote is itself a forbidden character, so the name
     * cannot end the quoting early.
     */
    private String quoteAccountName(String accountName) {
        checkAccountName(accountName);
        return "\"" + accountName + "\"";
    }

    public CifsAccountResponseDTO create(UserInfoDTO userInfoDTO, String availabilityZoneName, CifsAccountPostRequestDTO cifsAccountPostRequestDTO) {

        // A user with no share network list at all is treated as a server-side problem, not a bad
        // request.
        if (userInfoDTO.getNasUser().getShareNetworkList() == null) throw CustomInternalErrorException.builder()
                .message("There's no available share network").build();

        // The requested share network must be one of the caller's own and must lie in the
        // requested zone. Either an unknown id or a zone mismatch leaves the count at 0 and gives
        // the same not-found message.
        if (userInfoDTO.getNasUser().getShareNetworkList().stream()
                .filter(s -> cifsAccountPostRequestDTO.getShareNetworkId().equals(s.getId()))
                .filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName())).count() == 0L) {
            throw CustomBadRequestException.builder()
                    .message(String.format("share network %s not found", cifsAccountPostRequestDTO.getShareNetworkId()))
                    .build();
        }

        // The share network is loaded again from the repository so that its volume server list
        // comes from the stored entity rather than from the user DTO.
        ShareNetwork shareNetwork = shareNetworkRepository.findById(cifsAccountPostRequestDTO.getShareNetworkId())
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message(String.format("share network %s not found", cifsAccountPostRequestDTO.getShareNetworkId())).build());

        // Duplicate names are checked only within this share network, with case-sensitive
        // String.equals. The same name can exist in another share network.
        Optional<List<CifsAccount>> cifsAccountOptional = cifsAccountRepository.findByShareNetwork(shareNetwork);

        if (cifsAccountOptional.isPresent()) {
            if (cifsAccountOptional.get().stream()
                    .filter(a -> cifsAccountPostRequestDTO.getCifsAccount().equals(a.getAccountName())).count() >= 1L
            ) {
                throw CustomBadRequestException.builder()
                        .message(String.format("Account %s is already exist", cifsAccountPostRequestDTO.getCifsAccount()))
                        .build();
            }
        }

        // The name is validated before any remote call, so an invalid name fails without touching
        // any host.
        checkAccountName(cifsAccountPostRequestDTO.getCifsAccount());

        List<VolumeServer> volumeServerList = shareNetwork.getVolumeServerList();

        // create the account on every volume server of the share network
        for (VolumeServer volumeServer : volumeServerList) {

            // Each volume server names its backend host by id. A missing host aborts the loop, but
            // servers handled earlier already have the account.
            BackendHost backendHost = backendHostRepository.findById(volumeServer.getBackendHostId())
                    .orElseThrow(() -> CustomInternalErrorException.builder()
                            .message(String.format("Backend host %s is not exist", volumeServer.getBackendHostId())).build());

            // The result text of account creation is only logged, not inspected, unlike the
            // permission result below.
            String result = cifsAccountUtil.createAccount(
                    cifsAccountPostRequestDTO.getCifsAccount(),
                    cifsAccountPostRequestDTO.getPassword(),
                    volumeServer,
                    backendHost);

            log.debug(result);

            // grant full control on each CIFS share
            for (Volume volume : volumeServer.getMutableListByNasProtocolType(NasProtocolType.CIFS)) {
                // A new SSH connection object is built for each CIFS volume, using the credentials
                // of that volume server's backend host.
                JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));
                // The account name goes through quoteAccountName here, so the command gets the
                // validated, quoted form.
                String permissionResult = jschConnect.command(String.format("vserver cifs share access-control create -vserver %s -share %s -user-or-group %s -permission Full_Control",
                        volumeServer.getVolumeServerName(),
                        volume.getNetappVolumeName(),
                        quoteAccountName(cifsAccountPostRequestDTO.getCifsAccount())));

                // Any output containing "error", in any letter case, aborts the request. Users and
                // permissions created by earlier iterations stay on the hosts.
                if (permissionResult.toLowerCase().contains("error")) {
                    throw CustomInternalErrorException.builder()
                            .message("permission job error").build();
                }
            }
        }

        // The record is saved only after every volume server and every CIFS volume has been
        // processed without an exception. The password is stored as given in the request.
        CifsAccount cifsAccount = CifsAccount.builder()
                .accountName(cifsAccountPostRequestDTO.getCifsAccount())
                .password(cifsAccountPostRequestDTO.getPassword())
                .shareNetwork(shareNetwork)
                .build();

        cifsAccountRepository.save(cifsAccount);

        return CifsAccountResponseDTO.from(cifsAccount);
    }

    public Page<CifsAccountListResponseDTO> get(UserInfoDTO userInfoDTO, String availabilityZoneName, Pageable pageable) {
        // The list starts empty, so a user without share networks sends an empty id list to the
        // query.
        List<String> shareNetworkIdList = new ArrayList<>();
        if (userInfoDTO.getNasUser().getShareNetworkList() != null) {
            // Only the caller's share networks that lie in the requested zone limit the page, so
            // accounts in other zones or owned by other users are not listed.
            shareNetworkIdList = userInfoDTO.getNasUser().getShareNetworkList().stream()
                    .filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                    .map(ShareNetwork::getId)
                    .collect(Collectors.toList());
        }


        return cifsAccountQueryRepository.getAllByShareNetwork(shareNetworkIdList, pageable);
    }

    public CifsAccountResponseDTO detail(UserInfoDTO userInfoDTO, String availabilityZoneName, String cifsAccountId) {
        CifsAccount cifsAccount = null;
        if (userInfoDTO.getNasUser().getShareNetworkList().size() > 0) {
            List<String> shareNetworkIdList = userInfoDTO.getNasUser().getShareNetworkList().stream()
                    .filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                    .map(ShareNetwork::getId)
                    .collect(Collectors.toList());

            // All accounts of the caller's share networks in the zone are fetched, and the
            // requested id is then picked from them in memory. An id that belongs to another user
            // or zone gives not-found even if it exists.
            cifsAccount = cifsAccountQueryRepository.getAllByShareNetwork(shareNetworkIdList)
                    .stream().filter(s -> cifsAccountId.equals(s.getId()))
                    .findAny()
                    .orElseThrow(() -> CustomNotFoundException.builder()
                            .message(String.format("cifs account %s is not found", cifsAccountId)).build());
        }

        return CifsAccountResponseDTO.from(cifsAccount);
    }

    public ResponseEntity delete(UserInfoDTO userInfoDTO, String availabilityZoneName, String cifsAccountId) {

        // At least one of the caller's share networks must lie in the requested zone, otherwise
        // the request is refused before any lookup.
        if (userInfoDTO.getNasUser().getShareNetworkList() == null || userInfoDTO.getNasUser().getShareNetworkList()
                .stream().filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                .count() == 0L) {
            throw CustomBadRequestException.builder()
                    .message(String.format("user %s has no share network", userInfoDTO.getUserId()))
                    .build();
        }

        // Candidate accounts are limited to this zone and this user, so the id lookup below cannot
        // reach another user's account.
        List<CifsAccount> cifsAccountList = cifsAccountQueryRepository.getAllByAvailabilityZone(availabilityZoneName, userInfoDTO);

        if (cifsAccountList == null) {
            CustomBadRequestException.builder()
                    .message(String.format("Account %s is not exist", cifsAccountId))
                    .build();
        }

        // An id outside the caller's accounts in the zone is a bad request here, whereas detail
        // reports not-found.
        CifsAccount cifsAccount = cifsAccountList.stream()
                .filter(c -> cifsAccountId.equals(c.getId()))
                .findAny()
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message(String.format("Account %s is not exist", cifsAccountId))
                        .build());

        // The name is validated and quoted once and reused in every command. A stored name with a
        // forbidden character makes the delete fail before any remote command runs.
        String accountName = quoteAccountName(cifsAccount.getAccountName());

        // The volume servers come from the account's own share network, the same set that create
        // iterated over.
        List<VolumeServer> volumeServerList = cifsAccount.getShareNetwork().getVolumeServerList();

        // remove the share permissions and the local user from each volume server
        for (VolumeServer volumeServer : volumeServerList) {
            BackendHost backendHost = backendHostRepository.findById(volumeServer.getBackendHostId())
                    .orElseThrow(() -> CustomInternalErrorException.builder()
                            .message(String.format("Backend host %s is not exist", volumeServer.getBackendHostId())).build());

            JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));

            List<String> commands = new ArrayList<>();

            // There is one access-control removal per CIFS volume. The local-user delete is
            // appended after them, so share permissions are removed before the user itself.
            for (Volume volume : volumeServer.getMutableListByNasProtocolType(NasProtocolType.CIFS)) {
                commands.add(String.format("vserver cifs share access-control delete -vserver %s -share %s -user-or-group %s -permission Full_Control",
                        volumeServer.getVolumeServerName(),
                        volume.getNetappVolumeName(),
                        accountName));
            }

            commands.add(String.format("vserver cifs users-and-groups local-user delete -vserver %s -user-name %s", volumeServer.getVolumeServerName(), accountName));

            // All commands for one volume server are sent in a single call over one connection.
            // The output is only logged, so a failing command does not stop the delete.
            String result = jschConnect.command(commands);

            log.debug(result);
        }

        // The account is soft-deleted only after every volume server has been processed. A missing
        // backend host throws first and leaves the record unchanged.
        cifsAccount.delete();
        cifsAccountRepository.save(cifsAccount);
        return ResponseEntity.ok(null);
    }

    public CifsAccountResponseDTO update(UserInfoDTO userInfoDTO, String availabilityZoneName, String cifsAccountId, CifsAccountPatchRequestDTO cifsAccountPatchRequestDTO) {
        // Applies the same ownership gate as delete: the caller must have a share network in this
        // zone.
        if (userInfoDTO.getNasUser().getShareNetworkList() == null || userInfoDTO.getNasUser().getShareNetworkList().stream()
                .filter(s -> availabilityZoneName.equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                .count() == 0L) {
            throw CustomBadRequestException.builder()
                    .message(String.format("user %s has no share network", userInfoDTO.getUserId())).build();
        }


        List<CifsAccount> cifsAccountList = cifsAccountQueryRepository.getAllByAvailabilityZone(availabilityZoneName, userInfoDTO);

        if (cifsAccountList == null) {
            CustomBadRequestException.builder()
                    .message(String.format("Account %s is not exist", cifsAccountId))
                    .build();
        }

        // The account is looked up among the caller's accounts in the zone. An id outside them is
        // a bad request.
        CifsAccount cifsAccount = cifsAccountList.stream()
                .filter(c -> cifsAccountId.equals(c.getId()))
                .findAny()
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message(String.format("Account %s is not exist", cifsAccountId))
                        .build());

        // change the password on NetApp first, then store it
        netAppCifsService.updatePassword(cifsAccount, cifsAccountPatchRequestDTO.getPassword());

        // Reached only if the NetApp password change returned without an exception, so the stored
        // password changes only after the remote one has been updated.
        cifsAccount.setPassword(cifsAccountPatchRequestDTO.getPassword());
        cifsAccountRepository.save(cifsAccount);

        return CifsAccountResponseDTO.from(cifsAccount);
    }
}
