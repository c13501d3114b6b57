package com.example.ktnas.dto.self.response.cifsaccount.get;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Filled field by field by Projections.fields in CifsAccountQueryRepository.
 */
@Data
@NoArgsConstructor
public class CifsAccountListResponseDTO {
    private String id;
    private String accountName;
    private String password;
    private String shareNetworkId;
}
