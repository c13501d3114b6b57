/*
 * Writes a LocalDateTime as yyyy-MM-dd HH:mm:ss text, so fractions of a second are not written.
 */
package com.example.ktnas.configuration;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes a LocalDateTime as "yyyy-MM-dd HH:mm:ss"; CustomLocalDateTimeDeserializer reads it back.
 */
public class CustomLocalDateTimeSerializer extends JsonSerializer<LocalDateTime> {
    /**
     * Package-visible so the deserializer reuses it; HH is the 0-23 hour, so no AM/PM marker is
     * needed.
     */
    static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void serialize(LocalDateTime value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeString(value.format(FORMATTER));
    }
}
