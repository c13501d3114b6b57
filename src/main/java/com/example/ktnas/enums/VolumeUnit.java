/*
 * Size units from KB to TB, declared smallest first, so ordinal order follows size.
 */
package com.example.ktnas.enums;

public enum VolumeUnit {
    KB,
    MB,
    GB,
    TB;
}
