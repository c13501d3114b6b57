/*
 * Queries NetApp storage over its REST API to list cluster node names and to find a backend host
 * or aggregate with enough free block storage. Each method builds a new NetAppTemplateMaker from
 * the host's API id, password and IP, issues a GET and reads the response body. Capacity checks
 * first list the host's aggregates through getAggregateUUIDS. They then fetch each aggregate by
 * UUID and compare its available block storage with the requested GiB multiplied by 2^30.
 * getAvailableBackendHost walks hosts in list order and returns the first host that has an
 * aggregate with room.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.GlobalParams;
import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.dto.netapp.response.get.AggregateRecordDTO;
import com.example.ktnas.dto.netapp.response.get.AggregateUuidDTO;
import com.example.ktnas.dto.netapp.response.get.ClusterNodeRecordDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppRecordsMapper;
import com.example.ktnas.dto.netapp.response.get.StorageAggregatesDTO;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.example.ktnas.utils.NetAppTemplateMaker;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class NetAppBackendHostService
{

	private static final Logger log = LoggerFactory.getLogger(NetAppBackendHostService.class);
	/**
	 * Bytes per GiB, 2^30 = 1,073,741,824, kept as a double so that sizeGiga * GIGA_BYTES is
	 * computed in floating point. For example, 10 GiB becomes 10,737,418,240 before it is compared
	 * with an aggregate's available value.
	 */
	private static final double GIGA_BYTES = Math.pow(2, 30);

	//NODE_NAME
	public List<String> getNodeInfo(BackendHost backendHost)
	{

		BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

		NetAppTemplateMaker<String, NetAppRecordsMapper<ClusterNodeRecordDTO>> templateMaker =
				new NetAppTemplateMaker<>(new ParameterizedTypeReference<NetAppRecordsMapper<ClusterNodeRecordDTO>>() {},
						backendHostDTO.getApiId(),
						backendHostDTO.getApiPw(),
						backendHostDTO.getIp());

		ResponseEntity<NetAppRecordsMapper<ClusterNodeRecordDTO>> execute =
				templateMaker.execute("", "/api/cluster/nodes", HttpMethod.GET);

		NetAppRecordsMapper<ClusterNodeRecordDTO> netAppRecordsMapper = execute.getBody();

		// Returns only the node names, in the order the records come back in the response body.
		return netAppRecordsMapper.getRecords().stream().map(ClusterNodeRecordDTO::getName).collect(Collectors.toList());

	}

	/**
	 * Stops at the first host whose check succeeds, so later hosts are never queried, and an empty
	 * list gives Optional.empty(). This path passes sizeGiga unchanged, while
	 * getAvailableAggregateFromBackendHost adds the default root volume size.
	 */
	public Optional<BackendHost> getAvailableBackendHost(List<BackendHost> backendHosts, long sizeGiga)
	{
		for (BackendHost backendHost : backendHosts)
		{

			// Each check costs one aggregate-listing call plus one GET per listed aggregate on
			// that host.
			Optional<BackendHost> availableBackendHost = checkBackendHostHasSize(backendHost, sizeGiga);
			if (availableBackendHost.isPresent())
			{
				return availableBackendHost;
			}
		}
		return Optional.empty();
	}

	private Optional<BackendHost> checkBackendHostHasSize(BackendHost backendHost, long sizeGiga)
	{

		StorageAggregatesDTO aggregateUUIDS = getAggregateUUIDS(backendHost);
		Optional<AggregateUuidDTO> aggregateUuidDTO = checkAvailableAggregation(backendHost, aggregateUUIDS.getAggregateUUIDsFromRecords(), sizeGiga);

		if (aggregateUuidDTO.isPresent())
		{
			return Optional.of(backendHost);
		}
		return Optional.empty();
	}

	private StorageAggregatesDTO getAggregateUUIDS(BackendHost backendHost)
	{

		BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

		NetAppTemplateMaker<String, StorageAggregatesDTO> templateMaker =
				new NetAppTemplateMaker<>(new ParameterizedTypeReference<StorageAggregatesDTO>() {},
						backendHostDTO.getApiId(),
						backendHostDTO.getApiPw(),
						backendHostDTO.getIp());

		ResponseEntity<StorageAggregatesDTO> execute =
				templateMaker.execute("", "/api/storage/aggregates", HttpMethod.GET);

		StorageAggregatesDTO storageAggregatesDTO = execute.getBody();
		// Attaches the host DTO to the listing so the returned object carries the host it was read
		// from.
		storageAggregatesDTO.setBackendHostDTO(backendHostDTO);

		return storageAggregatesDTO;
	}

	/**
	 * Reuses one template maker for every UUID and fetches all aggregates before filtering. The
	 * result is the first aggregate, in UUID list order, whose available space is strictly greater
	 * than the request. An empty UUID list gives Optional.empty().
	 */
	public Optional<AggregateUuidDTO> checkAvailableAggregation(BackendHost backendHost, List<String> aggregateUUIDs, long sizeGiga)
	{

		BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

		NetAppTemplateMaker<String, AggregateUuidDTO> templateMaker =
				new NetAppTemplateMaker<>(new ParameterizedTypeReference<AggregateUuidDTO>() {},
						backendHostDTO.getApiId(),
						backendHostDTO.getApiPw(),
						backendHostDTO.getIp());

		List<AggregateUuidDTO> aggregateUuidDTOs = new LinkedList<>();

		for (String aggUUID : aggregateUUIDs)
		{
			ResponseEntity<AggregateUuidDTO> execute =
					templateMaker.execute("", "/api/storage/aggregates/" + aggUUID, HttpMethod.GET);

			AggregateUuidDTO aggregateUuidDTO = execute.getBody();
			aggregateUuidDTOs.add(aggregateUuidDTO);
		}

		// Strict comparison, so an exact fit is rejected. For example, with sizeGiga = 100 the
		// threshold is 107,374,182,400, and an aggregate reporting exactly that value does not
		// match.
		return aggregateUuidDTOs.stream().filter(o -> o.getSpace().getBlock_storage().getAvailable() > sizeGiga * GIGA_BYTES).findFirst();
	}

	public Optional<AggregateUuidDTO> getAvailableAggregateFromBackendHost(BackendHost backendHost, long sizeGiga)
	{
		List<String> aggregateUUIDsFromRecords = getAggregateUUIDS(backendHost).getAggregateUUIDsFromRecords();
		// The aggregate must also hold GlobalParams.DEFAULT_ROOT_VOLUME_GIGA_SIZE. A 50 GiB
		// request therefore needs more than 50 plus that default, in GiB, free.
		return checkAvailableAggregation(backendHost, aggregateUUIDsFromRecords, sizeGiga + GlobalParams.DEFAULT_ROOT_VOLUME_GIGA_SIZE);
	}

	/**
	 * Finds the aggregate by exact name among the host's listed records, then fetches that
	 * aggregate by UUID. If no record has that name, it throws CustomInternalErrorException before
	 * the second call is made.
	 */
	public boolean checkAggrHasEnoughSize(BackendHost backendHost, String aggrName, long sizeGiga)
	{

		String aggrUuid = getAggregateUUIDS(backendHost).getRecords().stream()
				.filter(a -> aggrName.equals(a.getName()))
				.map(AggregateRecordDTO::getUuid)
				.findAny().orElseThrow(
						() -> CustomInternalErrorException.builder()
								.message(String.format("Aggr %s not in right place", aggrName))
								.build());

		BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);

		NetAppTemplateMaker<String, AggregateUuidDTO> templateMaker =
				new NetAppTemplateMaker<>(new ParameterizedTypeReference<AggregateUuidDTO>() {}
						, backendHostDTO.getApiId(), backendHostDTO.getApiPw(), backendHostDTO.getIp());

		ResponseEntity<AggregateUuidDTO> execute = templateMaker.execute(
				"",
				"/api/storage/aggregates/" + aggrUuid,
				HttpMethod.GET);

		AggregateUuidDTO aggregateUuidDTO = execute.getBody();
		// Uses the same strictly-greater rule as checkAvailableAggregation, so an aggregate with
		// exactly the requested bytes free returns false.
		return aggregateUuidDTO.getSpace().getBlock_storage().getAvailable() > sizeGiga * GIGA_BYTES;

	}


}
