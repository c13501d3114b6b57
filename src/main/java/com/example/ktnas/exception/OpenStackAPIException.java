/*
 * Unchecked exception that passes its message to RuntimeException as the detail message.
 */
package com.example.ktnas.exception;

public class OpenStackAPIException extends RuntimeException {
    public OpenStackAPIException(String message) {
        super(message);
    }
}
