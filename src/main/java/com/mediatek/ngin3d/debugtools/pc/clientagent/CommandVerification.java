package com.mediatek.ngin3d.debugtools.pc.clientagent;

/**
 * Every check returns "pass" on success or a message to show the user, so callers compare the
 * result with "pass".
 */
public class CommandVerification {
    // checks that the value parses as an integer
    public static String isInteger(String value) {
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return "the value not a INTEGER";
        }
        return "pass";
    }

    // checks that the value parses as an integer or a float
    public static String isIntegerOrFloat(String value) {
        try {
            // parseFloat also accepts integer text such as "42", so this one parse covers both
            // cases.
            Float.parseFloat(value);
        } catch (NumberFormatException nfe) {
            return "value not a INTEGER or FLOAT";
        }
        return "pass";
    }

    // checks that the value is an integer from 0 to 255
    public static String isIntegerRangeOK_0to255(String value) {

        try {
            Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return "the value not a INTEGER";
        }

        // Both ends are inclusive: "0" and "255" pass, "-1" and "256" fail.
        if (Integer.parseInt(value) < 0 || Integer.parseInt(value) > 255) {
            return "the value exceed 0~255";
        } else {
            return "pass";
        }

    }
}
