/*
 * Parses numeric strings; byteParser converts a byte count into whole KB, MB, GB or TB using
 * powers of 1024.
 */
package com.example.ktnas.utils;

import com.example.ktnas.enums.VolumeUnit;

public class NumberParseHelper {

    private static final long kilo = 1024;
    private static final long mega = kilo * kilo;
    private static final long giga = mega * kilo;
    private static final long tera = giga * kilo;

    public static int parseInt(String source){
        try{
            return Integer.parseInt(source);
        }catch(NumberFormatException e){
             // The NumberFormatException is replaced by a RuntimeException without a message or
             // cause.
             throw new RuntimeException();
        }
    }

    /**
     * Integer division truncates, so "1610612736" in GB gives 1; intValue keeps only the low 32
     * bits of larger quotients, and a non-numeric string throws NumberFormatException unwrapped.
     */
    public static int byteParser(String sourceByte, VolumeUnit volumeUnit){
        long byteToLong = Long.parseLong(sourceByte);

        switch (volumeUnit){
            case KB:
                return Long.valueOf(byteToLong / kilo).intValue();
            case MB:
                return Long.valueOf(byteToLong / mega).intValue();
            case GB:
                return Long.valueOf(byteToLong / giga).intValue();
            case TB:
                return Long.valueOf(byteToLong / tera).intValue();
            default:
                return Integer.parseInt(sourceByte);
        }
    }
}
