/*
 * Holds a new CIFS account's name, password and share network id, all required non-empty.
 */
package com.example.ktnas.dto.self.request.cifsaccount.post;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class CifsAccountPostRequestDTO {

    @NotEmpty
    String cifsAccount;

    @NotEmpty
    String password;

    @NotEmpty
    String shareNetworkId;
}
