package com.example.ktnas.dto.self.request.cifsaccount.patch;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * Bound from the "password" request parameter.
 */
@Data
public class CifsAccountPatchRequestDTO {
    @NotEmpty
    private String password;
}
