/*
 * Response view of a CIFS account. from hands the whole conversion to the entity's
 * getCifsAccountDto, so the returned fields are decided there.
 */
package com.example.ktnas.dto.self.response.cifsaccount.get;

import com.example.ktnas.domain.CifsAccount;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class CifsAccountResponseDTO {
    private String id;
    private String accountName;
    private String password;
    private String shareNetwork;

    public static CifsAccountResponseDTO from(CifsAccount cifsAccount) {
        return cifsAccount.getCifsAccountDto();
    }
}
