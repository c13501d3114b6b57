/*
 * Holds shared static values, such as the request attribute key that AuditConfig reads.
 */
package com.example.ktnas;

public class GlobalParams {
    public static String SESSION_LOG_ID = "sessionLogId";

    public static Long DEFAULT_ROOT_VOLUME_GIGA_SIZE = 30L;
}
