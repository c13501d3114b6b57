/*
 * JPA entity for one stored error: a message of up to 4000 characters and its ErrorType.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.ErrorType;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Entity
@Getter
@Builder
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
public class ErrorLog extends AbstractEntityCommon {
    @Id
    @Column(name = "error_log_id")
    @Builder.Default
    private final String id = UUID.randomUUID().toString();

    @Column(length = 4000)
    private String errorMessage;

    /**
     * The constant's name is stored, so renaming a constant breaks existing rows, while reordering
     * constants does not.
     */
    @Enumerated(EnumType.STRING)
    private ErrorType errorType;
}
