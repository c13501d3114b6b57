/*
 * Unchecked exception; the no-argument constructor leaves the detail message null, the other
 * passes one on.
 */
package com.example.ktnas.exception;

public class NetAppDuplicateComponentCreateException extends RuntimeException {
    public NetAppDuplicateComponentCreateException(){

    }

    public NetAppDuplicateComponentCreateException(String message) {
        super(message);
    }
}
