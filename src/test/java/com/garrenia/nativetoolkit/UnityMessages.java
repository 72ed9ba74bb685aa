/*
 * Sends System.out into an in-memory buffer so tests can read back the lines the Unity player
 * prints. all() keeps only the UnitySendMessage lines, and json() narrows them to NativeToolkit
 * OnNativeMessage payloads whose Method matches. capture() must run before all() or json(),
 * because the buffer is null until then. Each capture() starts an empty buffer, so only messages
 * printed after the latest call are seen.
 */
package com.garrenia.nativetoolkit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test helper: collects what the Unity stand-in prints ("UnitySendMessage object method text").
 */
public class UnityMessages {
    private static ByteArrayOutputStream out;

    // Starts collecting, dropping what was printed before.
    public static void capture() {
        out = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once. System.out is never restored, so
        // later output in the process also lands here.
        System.setOut(new PrintStream(out, true));
    }

    // Each message as "object method text".
    public static List<String> all() {
        List<String> messages = new ArrayList<>();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage ")) {
                messages.add(line.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    // The JSON messages whose Method is the one given, oldest first.
    public static List<JSONObject> json(String method) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String message : all()) {
            if (message.startsWith("NativeToolkit OnNativeMessage ")) {
                // A payload that is not valid JSON throws JSONException, which propagates to the
                // test.
                JSONObject json = new JSONObject(message.substring("NativeToolkit OnNativeMessage ".length()));
                // optString does not throw when Method is absent, so such messages are skipped.
                if (method.equals(json.optString("Method"))) {
                    found.add(json);
                }
            }
        }
        return found;
    }

    // Sets a static field, e.g. a singleton kept from an earlier test's application.
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows private fields to be set; the null target works because the field
        // is static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
