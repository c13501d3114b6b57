/*
 * Two iSCSI use kinds, named in lowercase, with no attached data.
 */
package com.example.ktnas.enums;

public enum IscsiUseType {
    normal,
    tac;
}
