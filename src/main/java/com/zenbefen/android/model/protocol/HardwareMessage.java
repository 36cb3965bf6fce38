/*
 * Parses and builds NUL-separated hardware bodies made of a target, a pin mark, a pin index and a
 * value. The constructor splits a body into at most four parts, throwing ParseException for a
 * malformed shape, and fills the final fields. verify runs the same shape checks without parsing
 * numbers. The create, createTargetPair and createPinMark helpers assemble bodies in this layout.
 */
package com.zenbefen.android.model.protocol;

import com.zenbefen.android.model.enums.PinType;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class HardwareMessage {

    public static final String BODY_SEPARATOR = "\0";
    public static final char BODY_SEPARATOR_CHAR = '\0';

    public static final String DEVICE_SEPARATOR = "-";

    public static final char UPDATE = 'u';
    public static final char WRITE = 'w';
    public static final char READ = 'r';
    public static final char MULTIPLE_SYNC = 'm';

    public final int projectId;
    public final int deviceId;

    public final PinType pinType;
    public final int pinIndex;
    public final String pinValue;
    public final char mode;

    private static final int MINIMUM_BODY_SIZE = 6;

    /**
     * body should be like
     * [target]\0[pin mark]\0[pin index]\0[value]
     * target is a projectId, optionally followed by "-" and a deviceId
     * Example:
     * 11-0  etc
     *
     * @param body message body to parse
     */
    public HardwareMessage(String body) {
        // Rejects bodies shorter than six chars before any splitting.
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            throw new ParseException("strange body string: " + body);
        }
        // The limit of 4 keeps any further separators inside the value: "1\0vw\05\0a\0b" splits
        // into "1", "vw", "5" and "a\0b".
        String[] splitted = body.split(BODY_SEPARATOR, 4);
        // The pin mark needs at least two chars, type then mode, and the index and value must be
        // non-empty; the target's shape is not checked here.
        if (splitted.length <= 3
                || splitted[1].length() < 2
                || splitted[2].equals("")
                || splitted[3].equals("")) {
            throw new ParseException("strange body parts: " + Arrays.toString(splitted));
        }
        if (splitted[0].contains("-")) {
            // Only the first two dash-separated parts are read, so "11-0" gives project 11 and
            // device 0. A non-numeric part throws NumberFormatException, not ParseException.
            String[] targetParts = splitted[0].split("-");
            this.projectId = Integer.parseInt(targetParts[0]);
            this.deviceId = Integer.parseInt(targetParts[1]);
        } else {
            this.projectId = Integer.parseInt(splitted[0]);
            // A target without a dash means device 0.
            this.deviceId = 0;
        }
        this.pinType = PinType.getPinTypeBasedOnChar(splitted[1].charAt(0));
        this.mode = splitted[1].charAt(1);
        this.pinIndex = Integer.parseInt(splitted[2]);

        // The literal text "null" becomes a null pinValue.
        if ("null".equals(splitted[3])) {
            this.pinValue = null;
        } else {
            this.pinValue = splitted[3];
        }
    }

    @Override
    public String toString() {
        return "HardwareMessage{"
                + "projectId=" + projectId
                + ", deviceId=" + deviceId
                + ", pinType=" + pinType
                + ", pinIndex=" + pinIndex
                + ", pinValue='" + pinValue + '\''
                + ", mode=" + mode
                + '}';
    }

    /**
     * Makes the same shape checks as the constructor but parses no numbers, so true does not
     * guarantee the constructor accepts the body.
     */
    public static boolean verify(String body) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            return false;
        }
        String[] splitted = body.split(BODY_SEPARATOR, 4);
        return splitted.length > 3
                && splitted[1].length() >= 2
                && !splitted[2].equals("")
                && !splitted[3].equals("");
    }

    /**
     * Splits with limit splitSz and requires exactly that many parts. Since the last part absorbs
     * the rest, this means at least splitSz parts, and empty parts pass.
     */
    public static boolean verify(String body, int splitSz) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            return false;
        }
        String[] splitted = body.split(BODY_SEPARATOR, splitSz);
        return splitted.length == splitSz;
    }

    /**
     * Joins the parts with NUL between them. commons-lang joins null elements as empty strings, so
     * create(1, null, "x") gives "1\0\0x".
     */
    public static String create(Object... parts) {
        return StringUtils.join(parts, BODY_SEPARATOR);
    }

    public static String createTargetPair(int projectId, int deviceId) {
        return new StringBuilder()
                .append(projectId)
                .append("-")
                .append(deviceId)
                .toString();
    }

    public static String[] getTargetPair(String target) {
        return target.split("-");
    }


    /**
     * Puts the two chars back to back: 'v' and 'w' give "vw", the two chars the constructor reads
     * as type and mode.
     */
    public static String createPinMark(char pinType, char modeChar) {
        return String.format("%c%c", pinType, modeChar);
    }

    public static String create(String... parts) {
        return StringUtils.join(parts, BODY_SEPARATOR);
    }

    /**
     * With no limit, trailing empty parts are dropped: "a\0b\0" gives two parts, and a null body
     * gives an empty array.
     */
    public static String[] split(String body) {
        if (body == null) {
            return new String[0];
        }
        return body.split(BODY_SEPARATOR);
    }

    private static class ParseException extends RuntimeException {
        private ParseException(String message) {
            super(message);
        }
    }

}
