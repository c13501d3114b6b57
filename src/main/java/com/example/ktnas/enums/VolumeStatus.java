/*
 * Volume lifecycle states; nothing here enforces the order in which they change.
 */
package com.example.ktnas.enums;

public enum VolumeStatus {
    ACTIVE, CREATING, ERROR, DELETING, DELETED
}
