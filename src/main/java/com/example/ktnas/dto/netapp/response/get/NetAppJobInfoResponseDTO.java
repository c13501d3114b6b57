/*
 * Holds the state of a polled cluster job. from unwraps the HTTP body, and jobExecuteSuccess
 * checks the state.
 */
package com.example.ktnas.dto.netapp.response.get;

import com.example.ktnas.exception.NetAppAPIException;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.http.ResponseEntity;

/**
 * A cluster job; state is queued, running, paused, success or failure.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetAppJobInfoResponseDTO {
    private static final String JOB_EXECUTE_SUCCESS = "success";

    private String state;

    public static NetAppJobInfoResponseDTO from(ResponseEntity<NetAppJobInfoResponseDTO> responseEntity) {
        if (responseEntity.getBody() == null) {
            // A reply without a body is turned into NetAppAPIException instead of a null result.
            throw new NetAppAPIException(String.format("NetApp job response %s has no body", responseEntity.getStatusCode()));
        }
        return responseEntity.getBody();
    }

    public boolean jobExecuteSuccess() {
        // Putting the constant first makes a null state give false. Any state other than exactly
        // "success" also gives false.
        return JOB_EXECUTE_SUCCESS.equals(state);
    }
}
