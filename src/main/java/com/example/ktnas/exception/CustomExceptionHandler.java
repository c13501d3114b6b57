/*
 * Maps the three custom exception types to JSON replies of the form {"message": ...}. The status
 * of each reply is the one the exception carries, not one fixed per handler.
 */
package com.example.ktnas.exception;

import java.util.Collections;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers the custom exceptions with the status and message they carry.
 */
@RestControllerAdvice
public class CustomExceptionHandler {

    @ExceptionHandler(CustomBadRequestException.class)
    public ResponseEntity<Map<String, String>> badRequest(CustomBadRequestException e) {
        return response(e.getHttpStatus(), e.getMessage());
    }

    @ExceptionHandler(CustomNotFoundException.class)
    public ResponseEntity<Map<String, String>> notFound(CustomNotFoundException e) {
        return response(e.getHttpStatus(), e.getMessage());
    }

    @ExceptionHandler(CustomInternalErrorException.class)
    public ResponseEntity<Map<String, String>> internalError(CustomInternalErrorException e) {
        return response(e.getHttpStatus(), e.getMessage());
    }

    private ResponseEntity<Map<String, String>> response(HttpStatus httpStatus, String message) {
        // singletonMap accepts a null value, so a null message still gives the key, with null as
        // its value.
        return ResponseEntity.status(httpStatus).body(Collections.singletonMap("message", message));
    }
}
