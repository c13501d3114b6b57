package com.example.ktnas.dto.netapp.response.get;

import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.http.HttpStatus;
import org.springframework.util.ObjectUtils;

/**
 * Answer of an asynchronous call: {"job": {"uuid": ...}}. The host and status are set by the
 * caller; the host is left out of toString since it carries the passwords.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetAppExecutedJobInfoResponseDTO {
    private Job job;

    @ToString.Exclude
    private BackendHostDTO backendHostDTO;

    private HttpStatus httpStatus;

    public String getJobId() {
        return job == null ? null : job.getUuid();
    }

    /**
     * A job uuid in the answer means the work was queued and can be polled.
     */
    public boolean jobIsInQueue() {
        return !ObjectUtils.isEmpty(getJobId());
    }

    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Job {
        private String uuid;
    }
}
