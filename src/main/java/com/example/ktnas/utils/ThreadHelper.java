/*
 * Sleeps the current thread for the given milliseconds, swallowing any interruption.
 */
package com.example.ktnas.utils;

public class ThreadHelper {

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // interruption is ignored
        }
    }
}
