/*
 * Polling and file-reading helpers for the agent tests.
 */
package com.zalmevel.check.agent.runtime;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Waits for what the agent's own threads write. */
final class Await {
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks every 50 ms for up to 15 s; the assertion fails the test with the given
        // description once the deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    static String read(Path file) {
        try {
            // A missing or unreadable file reads as empty, so polls can begin before the agent
            // creates it.
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
