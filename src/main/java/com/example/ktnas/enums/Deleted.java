/*
 * Pairs each deletion flag's stored Y/N text with its boolean value, so code can read either form
 * from one constant.
 */
package com.example.ktnas.enums;

import lombok.Getter;

@Getter
public enum Deleted {

    Y("Y", true),
    N("N", false);

    private final String deleteYn;

    private final boolean deleteTrueFalse;

    Deleted(final String deleteYn, final boolean deleteTrueFalse) {
        this.deleteYn = deleteYn;
        this.deleteTrueFalse = deleteTrueFalse;
    }
}
