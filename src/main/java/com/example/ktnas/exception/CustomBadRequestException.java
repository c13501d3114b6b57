/*
 * Unchecked exception carrying a message and HTTP status; its Lombok builder defaults unset fields
 * to 400 Bad Request.
 */
package com.example.ktnas.exception;

import lombok.Builder;
import lombok.Data;
import org.springframework.http.HttpStatus;

@Builder
@Data
public class CustomBadRequestException extends RuntimeException {
  @Builder.Default
  private String message = "Bad Request";
  @Builder.Default
  private HttpStatus httpStatus = HttpStatus.BAD_REQUEST;
}
