/*
 * Checks on the storage cluster's REST API whether asynchronous work has finished. Two methods
 * search the event log for an event of a fixed name whose message contains the volume's name and
 * that was logged from a given time on. The other two poll a cluster job by uuid until it reports
 * success. Every call builds its own NetAppTemplateMaker from the BackendHostDTO's API id,
 * password and IP, so the methods share no state except the static formatter.
 * waitUntilJobExecuteSuccess reads the host and job id from a NetAppExecutedJobInfoResponseDTO,
 * the type the delete methods of the sibling services return.
 */
package com.example.ktnas.service.NetApp;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.Volume;
import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppJobInfoResponseDTO;
import com.example.ktnas.dto.netapp.response.get.NetAppRecordsMapper;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.utils.NetAppNamingMapper;
import com.example.ktnas.utils.NetAppTemplateMaker;
import com.example.ktnas.utils.ThreadHelper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class NetAppEventService {
    private final String JOB_EXECUTE_SUCCESS = "success";

    /**
     * The pattern has no zone and no fraction of a second, so the time filter sends the caller's
     * local clock value cut to whole seconds; DateTimeFormatter is immutable, so one static
     * instance serves every call.
     */
    final static DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");


    /**
     * Returns false rather than waiting when no event is found yet, so any retry is up to the
     * caller.
     */
    public boolean checkDataCompactionDeActive(BackendHost backendHost, Volume volume,
                                               LocalDateTime commandExecuteTime) {
        String volumeName = NetAppNamingMapper.extractVolumeName(volume.getId());

        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
        NetAppTemplateMaker<Object, NetAppRecordsMapper<Object>> templateMaker =
                new NetAppTemplateMaker<Object, NetAppRecordsMapper<Object>>(
                        new ParameterizedTypeReference<NetAppRecordsMapper<Object>>() {
                        },
                        backendHostDTO.getApiId(),
                        backendHostDTO.getApiPw(),
                        backendHostDTO.getIp()
                );

        Map<String, String> queryStringSource = new HashMap<>();
        queryStringSource.put("message.severity", "information");
        queryStringSource.put("message.name", "wafl.aggr.uncompact.complete");
        // The asterisks make the filter a wildcard match, so the volume name may appear anywhere
        // in the log message.
        queryStringSource.put("log_message", "*" + volumeName + "*");
        // look for events starting five minutes before the command was executed
        queryStringSource.put("time", ">=" + commandExecuteTime.minusMinutes(5).format(dateTimeFormatter));


        // Example: a command run at 10:07:30.900 sends the filter >= that day's 10:02:30, because
        // the minus five minutes is applied first and the formatter then drops the fraction.
        ResponseEntity<NetAppRecordsMapper<Object>> execute = templateMaker.execute(
                "",
                "/api/support/ems/events",
                HttpMethod.GET,
                queryStringSource
        );

        // Any status other than 200 throws instead of returning false, so a failed query is not
        // mistaken for a missing event.
        if (!execute.getStatusCode().equals(HttpStatus.OK)) {
            throw new RuntimeException("EVENT 가져오기 실패");
        }

        // Only the record count is used; one or more matching events counts as done.
        return execute.getBody().getRecords().size() >= 1;
    }


    /**
     * Same query shape as checkDataCompactionDeActive with a different event name, but the time
     * filter starts exactly at commandExecuteTime with no five-minute margin, so an event logged
     * even one second earlier is not found.
     */
    public boolean checkDataCrossDedupeDeActive(BackendHost backendHost, Volume volume,
                                                LocalDateTime commandExecuteTime) {
        String volumeName = NetAppNamingMapper.extractVolumeName(volume.getId());

        BackendHostDTO backendHostDTO = BackendHostDTO.from(backendHost);
        NetAppTemplateMaker<Object, NetAppRecordsMapper<Object>> templateMaker =
                new NetAppTemplateMaker<Object, NetAppRecordsMapper<Object>>(
                        new ParameterizedTypeReference<NetAppRecordsMapper<Object>>() {
                        },
                        backendHostDTO.getApiId(),
                        backendHostDTO.getApiPw(),
                        backendHostDTO.getIp()
                );

        Map<String, String> queryStringSource = new HashMap<>();
        queryStringSource.put("message.severity", "information");
        queryStringSource.put("message.name", "wafl.scan.br.redir.done");
        queryStringSource.put("log_message", "*" + volumeName + "*");
        queryStringSource.put("time", ">=" + commandExecuteTime.format(dateTimeFormatter));


        ResponseEntity<NetAppRecordsMapper<Object>> execute = templateMaker.execute(
                "",
                "/api/support/ems/events",
                HttpMethod.GET,
                queryStringSource
        );

        if (!execute.getStatusCode().equals(HttpStatus.OK)) {
            throw new RuntimeException("EVENT 가져오기 실패");
        }

        return execute.getBody().getRecords().size() >= 1;
    }

    /**
     * Fetches /api/cluster/jobs/{jobUuid} and leaves it to
     * NetAppJobInfoResponseDTO.jobExecuteSuccess to decide whether the job state counts as
     * success.
     */
    public boolean checkJobExecuteSuccess(BackendHostDTO backendHostDTO, String jobUuid) {
        NetAppTemplateMaker<Object, NetAppJobInfoResponseDTO> templateMaker =
                new NetAppTemplateMaker<Object, NetAppJobInfoResponseDTO>(
                        new ParameterizedTypeReference<NetAppJobInfoResponseDTO>() {
                        },
                        backendHostDTO.getApiId(),
                        backendHostDTO.getApiPw(),
                        backendHostDTO.getIp()
                );

        ResponseEntity<NetAppJobInfoResponseDTO> execute = templateMaker.execute(
                "",
                "/api/cluster/jobs/" + jobUuid,
                HttpMethod.GET
        );
        NetAppJobInfoResponseDTO.from(execute);
        return execute.getBody().jobExecuteSuccess();
    }

    // polls the job once per second, up to waitSecond times
    public void waitUntilJobExecuteSuccess(NetAppExecutedJobInfoResponseDTO jobResponseDTO, int waitSecond) {
        // Example: waitSecond 3 checks three times and sleeps one second after each miss,
        // including the last, so it throws after about three seconds; waitSecond 0 or less throws
        // at once without checking.
        for (int i = 0; i < waitSecond; i++) {
            if (checkJobExecuteSuccess(jobResponseDTO.getBackendHostDTO(), jobResponseDTO.getJobId())) {
                return;
            }
            ThreadHelper.sleep(1000);
        }
        throw new RuntimeException("JOB이 끝나지 않았습니다");
    }
}
