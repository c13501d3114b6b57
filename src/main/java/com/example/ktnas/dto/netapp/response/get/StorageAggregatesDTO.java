/*
 * Holds the aggregate records of a collection reply, together with the host they were read from.
 */
package com.example.ktnas.dto.netapp.response.get;

import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageAggregatesDTO {
    private List<AggregateRecordDTO> records;

    // set by the caller, not read from the response
    private BackendHostDTO backendHostDTO;

    public List<String> getAggregateUUIDsFromRecords() {
        // Keeps record order. records must be set; an empty list gives an empty list.
        return records.stream().map(AggregateRecordDTO::getUuid).collect(Collectors.toList());
    }
}
