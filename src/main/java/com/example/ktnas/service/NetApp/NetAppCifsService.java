/*
 * Keeps CIFS accounts, shares and share ACLs on NetApp vservers in line with the accounts stored
 * for a share network. Accounts are read by share network id. Each backend host is looked up by
 * the volume server's backend host id and used either for a REST template (local-user lookup) or
 * for a JschConnect CLI session. New volume servers receive missing accounts, new volumes get
 * Full_Control ACL entries for every account, and password changes go to every volume server of
 * the network. Shares are created and deleted with single CLI commands.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.CifsAccount;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.dto.netapp.response.get.NetAppRecordsMapper;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.repository.BackendHostRepository;
import com.example.ktnas.repository.CifsAccountQueryRepository;
import com.example.ktnas.repository.CifsAccountRepository;
import com.example.ktnas.utils.CifsAccountUtil;
import com.example.ktnas.utils.JschConnect;
import com.example.ktnas.utils.NetAppTemplateMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class NetAppCifsService {

	private static final Logger log = LoggerFactory.getLogger(NetAppCifsService.class);

	/**
	 * Looks up the CIFS accounts that belong to a share network by its id.
	 */
	private final CifsAccountQueryRepository cifsAccountQueryRepository;
	private final BackendHostRepository backendHostRepository;
	private final CifsAccountRepository cifsAccountRepository;
	private final CifsAccountUtil cifsAccountUtil;

	/**
	 * Replays every account of the share network that the volume server does not hold yet onto it;
	 * CifsAccountService.create puts each new account on every volume server already. The backend
	 * host is looked up again for each account. If it is missing, the method throws before that
	 * account is created, and earlier accounts stay created.
	 */
	public void syncAccount(VolumeServer newVolumeServer) {
		ShareNetwork shareNetwork = newVolumeServer.getShareNetwork();
		List<CifsAccount> cifsAccounts = cifsAccountQueryRepository.getAllByShareNetwork(shareNetwork.getId());
		// Returning here skips the backend host lookup when the network has no accounts.
		if (cifsAccounts.isEmpty())
		{
			return;
		}

		for (CifsAccount cifsAccount : cifsAccounts)
		{
			BackendHost backendHost = backendHostRepository.findById(newVolumeServer.getBackendHostId()).orElseThrow(
					()-> CustomInternalErrorException
							.builder()
							.message(String.format("volume server %s has no Backend Host", newVolumeServer.getId()))
							.build()
			);
			// A non-zero count means a local user with that name already exists on the vserver, so
			// creating it again is skipped.
			if (countLocalUser(backendHost, newVolumeServer.getVolumeServerName(), cifsAccount.getAccountName()) != 0)
			{
				continue;
			}
			cifsAccountUtil.createAccount(cifsAccount.getAccountName(),
					cifsAccount.getPassword(),
					newVolumeServer,
					backendHost
			);
		}
	}

	/**
	 * Returns num_records of the vserver's CIFS local users with that name.
	 */
	private int countLocalUser(BackendHost backendHost, String vserverName, String userName) {
		BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
		NetAppTemplateMaker<String, NetAppRecordsMapper<Object>> templateMaker =
				new NetAppTemplateMaker<String, NetAppRecordsMapper<Object>>(
						new ParameterizedTypeReference<NetAppRecordsMapper<Object>>() {
						},
						backendHostDTO.getApiId(),
						backendHostDTO.getApiPw(),
						backendHostDTO.getIp()
				);

		Map<String, String> queryStringHashmap = new HashMap<>();
		// Filtering by both svm.name and name makes the count specific to one vserver, so 0 means
		// the user is absent there.
		queryStringHashmap.put("svm.name", vserverName);
		queryStringHashmap.put("name", userName);
		ResponseEntity<NetAppRecordsMapper<Object>> execute = templateMaker.execute(
				"",
				"/api/protocols/cifs/local-users",
				HttpMethod.GET,
				queryStringHashmap
		);
		return execute.getBody().getNum_records();
	}

	/**
	 * Grants every account of the network Full_Control on the share named after the volume's
	 * NetApp volume name. All commands go out in a single jschConnect.command call on one
	 * connection. With no accounts, it returns before the host lookup.
	 */
	public void syncAccount(Volume newVolume) {
		ShareNetwork shareNetwork = newVolume.getVolumeServer().getShareNetwork();
		List<CifsAccount> cifsAccounts = cifsAccountQueryRepository.getAllByShareNetwork(shareNetwork.getId());
		if (cifsAccounts.isEmpty())
		{
			return;
		}

		BackendHost backendHost = backendHostRepository.findById(newVolume.getVolumeServer().getBackendHostId()).orElseThrow(
				() -> CustomInternalErrorException
						.builder()
						.message(String.format("Backend host %s is not exist",
								newVolume.getVolumeServer().getBackendHostId()))
						.build()
		);
		JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));
		List<String> commands = new ArrayList<>();
		for (CifsAccount cifsAccount : cifsAccounts)
		{
			commands.add(String.format("vserver cifs share access-control create -vserver %s -share %s -user-or-group %s -permission Full_Control",
					newVolume.getVolumeServer().getVolumeServerName(),
					newVolume.getNetappVolumeName(),
					quoteCliArgument(cifsAccount.getAccountName())
			));
		}
		String result = jschConnect.command(commands);
		log.debug(result);
	}

	/**
	 * Wraps the value in double quotes so that a name with spaces stays one CLI argument; for
	 * example, john doe becomes "john doe". It throws CustomBadRequestException for null or for a
	 * value containing a double quote, CR or LF, since the quoting cannot contain them.
	 */
	private static String quoteCliArgument(String value) {
		if (value == null || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)
		{
			throw CustomBadRequestException
					.builder()
					.message(String.format("Invalid account name %s", value)).build();
		}
		return "\"" + value + "\"";
	}

	/**
	 * Calls each account's delete() and saves it, which changes only repository state; this method
	 * sends no command to NetApp.
	 */
	public void deleteAccountsLeft(VolumeServer volumeServer) {
		List<CifsAccount> cifsAccountList = cifsAccountQueryRepository.getAllByShareNetwork(volumeServer.getShareNetwork().getId());
		for (CifsAccount cifsAccount : cifsAccountList){
			cifsAccount.delete();
			cifsAccountRepository.save(cifsAccount);
		}

	}

	/**
	 * Pushes the new password to the share network's volume servers in list order. On the first
	 * failure it throws, so earlier servers keep the new password and later ones are not updated.
	 */
	public void updatePassword(CifsAccount cifsAccount, String password) {
		ShareNetwork shareNetwork = cifsAccount.getShareNetwork();

		for (VolumeServer volumeServer : shareNetwork.getVolumeServerList())
		{
			BackendHost backendHost = backendHostRepository.findById(volumeServer.getBackendHostId()).orElseThrow(
					() -> CustomInternalErrorException
							.builder()
							.message(String.format("Backend host %s is not exist",
									volumeServer.getBackendHostId()))
							.build()
			);
			String result = cifsAccountUtil.updatePassword(cifsAccount, password, volumeServer, backendHost);
			log.debug(result);

			// The check is case-insensitive and matches "error" anywhere in the output, including
			// text that is not an error message.
			if (result.toLowerCase().contains("error"))
			{
				// The message is the text after "error:", and +6 skips that prefix. For example,
				// "Error: bad pw" gives " bad pw"; output without "error:" is kept whole. The index
				// from the lowercased copy fits the original because both strings have the same length.
				String errorSubstring = result.toLowerCase().contains("error:") ? result.substring(result.toLowerCase().indexOf("error:") + 6) : result;
				log.debug(errorSubstring);
				throw CustomBadRequestException
						.builder()
						.message(errorSubstring).build();
			}
		}



	}

	/**
	 * The share name is the NetApp volume name, which is also the name that syncAccount(Volume)
	 * and deleteCifsShare use. The share path is the volume's mount path. A missing host throws
	 * CustomInternalErrorException with no message.
	 */
	public void createCifsShare(Volume volume) {
		VolumeServer volumeServer = volume.getVolumeServer();
		String command = String.format("vserver cifs share create -vserver %s -share-name %s -path %s",
				volumeServer.getVolumeServerName(),
				volume.getNetappVolumeName(),
				volume.getMountPath()
				);
		BackendHost backendHost = backendHostRepository.findById(volumeServer.getBackendHostId()).orElseThrow(
				() -> CustomInternalErrorException
						.builder()
						.build()
		);
		JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));
		String result = jschConnect.command(command);
		log.debug(result);
	}

	/**
	 * Deletes the share by the same vserver and volume-name pair that createCifsShare used, and
	 * only logs the CLI output.
	 */
	public void deleteCifsShare(Volume volume) {
		VolumeServer volumeServer = volume.getVolumeServer();
		String command = String.format("vserver cifs share delete -vserver %s -share-name %s",
				volumeServer.getVolumeServerName(), volume.getNetappVolumeName());
		BackendHost backendHost = backendHostRepository.findById(volumeServer.getBackendHostId()).orElseThrow(
				() -> CustomInternalErrorException
						.builder()
						.build()
		);
		JschConnect jschConnect = new JschConnect(BackendHostDTO.from(backendHost));
		String result = jschConnect.command(command);
		log.debug(result);
	}


    /**
     * Receives all four collaborators through the constructor, and the fields stay final after
     * construction.
     */
    public NetAppCifsService(final CifsAccountQueryRepository cifsAccountQueryRepository,
                             final BackendHostRepository backendHostRepository,
                             final CifsAccountRepository cifsAccountRepository,
                             final CifsAccountUtil cifsAccountUtil)
    {
        this.cifsAccountQueryRepository = cifsAccountQueryRepository;
        this.backendHostRepository = backendHostRepository;
        this.cifsAccountRepository = cifsAccountRepository;
        this.cifsAccountUtil = cifsAccountUtil;
    }
}
