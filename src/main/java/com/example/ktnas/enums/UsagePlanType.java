/*
 * Two usage plan periods, daily and monthly, with no attached data.
 */
package com.example.ktnas.enums;

public enum UsagePlanType {
    daily,
    monthly;
}
