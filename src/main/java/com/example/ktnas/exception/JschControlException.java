/*
 * Unchecked exception that passes its message to RuntimeException as the detail message.
 */
package com.example.ktnas.exception;

public class JschControlException extends RuntimeException {
    public JschControlException(String message) {
        super(message);
    }
}
