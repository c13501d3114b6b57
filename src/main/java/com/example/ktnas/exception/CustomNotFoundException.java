/*
 * Unchecked exception carrying a message and HTTP status; unset builder fields default to 404 Not
 * found.
 */
package com.example.ktnas.exception;

import lombok.Builder;
import lombok.Data;
import org.springframework.http.HttpStatus;

@Builder
@Data
public class CustomNotFoundException extends RuntimeException {
  @Builder.Default
  private String message = "Not found";
  @Builder.Default
  private HttpStatus httpStatus = HttpStatus.NOT_FOUND;
}
