/*
 * Parses JSON text back into a LocalDateTime with the serializer's FORMATTER, so reading and
 * writing share one pattern.
 */
package com.example.ktnas.configuration;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDateTime;

/**
 * Reads the "yyyy-MM-dd HH:mm:ss" text written by CustomLocalDateTimeSerializer.
 */
public class CustomLocalDateTimeDeserializer extends JsonDeserializer<LocalDateTime> {

    @Override
    public LocalDateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Text that does not fit the pattern makes parse throw DateTimeParseException.
        return LocalDateTime.parse(p.getValueAsString(), CustomLocalDateTimeSerializer.FORMATTER);
    }
}
