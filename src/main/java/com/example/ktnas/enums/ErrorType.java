/*
 * Two error kinds; the constants carry no data or behavior.
 */
package com.example.ktnas.enums;

public enum ErrorType {
    VOlUME_CREATING, BACKENDHOST_CREATING
}
