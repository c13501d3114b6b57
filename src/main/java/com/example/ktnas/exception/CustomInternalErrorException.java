/*
 * Unchecked exception carrying a message and HTTP status; its Lombok builder defaults unset fields
 * to 500 Internal Error.
 */
package com.example.ktnas.exception;

import lombok.Builder;
import lombok.Data;
import org.springframework.http.HttpStatus;

@Builder
@Data
public class CustomInternalErrorException extends RuntimeException {
  @Builder.Default
  private String message = "Internal Error";
  @Builder.Default
  private HttpStatus httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
}
