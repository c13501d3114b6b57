/*
 * Unchecked exception that passes its message to RuntimeException as the detail message.
 */
package com.example.ktnas.exception;

public class NetAppAPIException extends RuntimeException {
    public NetAppAPIException(String message) {
        super(message);
    }
}
