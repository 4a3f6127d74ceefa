package nornezo.app.android.util;

/**
 *  Base64 encoder and decoder.
 */
public class Base64 {

    private static final int ASCII_SIZE = 128;

    private static char PAD_CHAR = '=';


    private static final int BYTES_PER_QUARTET = 4;
    private static final int BITS_PER_BYTE = 8;
    private static final int BITS_PER_TRIPLET = 24;


    private static final int NIBBLE_VALUES = 16;
    private static final int ENCODED_CHAR_COUNT = 64;


    private static final int SIGN_BIT = -128;

    /* char -> 6-bit value, -1 for characters outside the alphabet */
    private static byte[] DECODE_TABLE;

    /* 6-bit value -> char */
    private static char[] ENCODE_TABLE;


    static {
        int i;
        int j;
        DECODE_TABLE = new byte[ASCII_SIZE];

        ENCODE_TABLE = new char[ENCODED_CHAR_COUNT];

        // Set everything bad:
        for (i = 0; i < ASCII_SIZE; i++) {
            DECODE_TABLE[i] = -1;
        }

        // Set the valid characters:
        for (i = 'Z'; i >= 'A'; --i) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; --i) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; --i) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        
        /* The remaining characters are deliberately neglected 
           and should be left initialized to -1 for checking. */

        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Tests whether a char is a space, carriage return, line feed or tab.
     *
     * @param Character the char to test
     * @return true if the char is whitespace
     */
    private static boolean isWhitespace(char Character) {
        return Character == 0x20 || Character == 0xD || Character == 0xA || Character == 0x9;
    }

    /**
     * Tests whether a char is the pad char.
     *
     * @param character
     * @return boolean true if the char is the pad char
     */

    private static boolean isPadding(char character) {
        return character == PAD_CHAR;
    }

    /**
     * Checks whether a char belongs to the Base64 alphabet (padding excluded).
     *
     * @param character
     * @return boolean true if the char is a Base64 char
     */
    private static boolean isBase64Char(char character) {
        return character < ASCII_SIZE && DECODE_TABLE[character] != -1;
    }

    /**
     * Encodes a given byte array to a Base64 String.
     *
     * @param raw the byte array to encode
     * @return a String representing the encoded raw,
     * null if raw is null, or an empty String if raw is empty
     */
    public static String encode(byte[] raw) {
        StringBuilder encoded = null;

        if (raw == null) {
            return null;
        }

        int rawLength = raw.length;
        int bitsRemaining = rawLength * BITS_PER_BYTE;

        if (bitsRemaining == 0) {
            return "";
        }


        int remainderBits = bitsRemaining % BITS_PER_TRIPLET;

        // number of complete 3-byte groups
        int triplets = bitsRemaining / BITS_PER_TRIPLET;

        int nchars = (remainderBits != 0 ? triplets + 1 : triplets) * BYTES_PER_QUARTET;

        char[] c = new char[nchars];

        int raw_i = 0;
        int c_i = 0;
        for (int q = 0; q < triplets; q++) {
            byte b0 = raw[raw_i++];
            byte b1 = raw[raw_i++];
            byte b2 = raw[raw_i++];

            byte low1 = (byte) (b1 & 0xF);
            byte low0 = (byte) (b0 & 3);

            // shift without sign extension
            byte high0 = (b0 & SIGN_BIT) == 0 ? (byte) (b0 >> 2) : (byte) (b0 >> 2 ^ 0xC0);
            byte high1 = (b1 & SIGN_BIT) == 0 ? (byte) (b1 >> 4) : (byte) (b1 >> 4 ^ 0xF0);
            byte high2 = (b2 & SIGN_BIT) == 0 ? (byte) (b2 >> 6) : (byte) (b2 >> 6 ^ 0xFC);

            c[c_i++] = ENCODE_TABLE[high0];
            c[c_i++] = ENCODE_TABLE[high1 | low0 << 4];
            c[c_i++] = ENCODE_TABLE[high2 | low1 << 2];
            c[c_i++] = ENCODE_TABLE[b2 & 0x3F];
        }

        if (remainderBits == BITS_PER_BYTE) {
            byte b0 = raw[raw_i];
            byte low0 = (byte) (b0 & 3);
            byte high0 = (b0 & SIGN_BIT) == 0 ? (byte) (b0 >> 2) : (byte) (b0 >> 2 ^ 0xC0);

            c[c_i++] = ENCODE_TABLE[high0];
            c[c_i++] = ENCODE_TABLE[low0 << 4];
            c[c_i++] = PAD_CHAR;
            c[c_i] = PAD_CHAR;
        } else if (remainderBits == BITS_PER_BYTE * 2) {
            byte b0 = raw[raw_i];
            byte b1 = raw[raw_i + 1];
            byte low1 = (byte) (b1 & 0xF);
            byte low0 = (byte) (b0 & 3);
            byte high0 = (b0 & SIGN_BIT) == 0 ? (byte) (b0 >> 2) : (byte) (b0 >> 2 ^ 0xC0);
            byte high1 = (b1 & SIGN_BIT) == 0 ? (byte) (b1 >> 4) : (byte) (b1 >> 4 ^ 0xF0);

            c[c_i++] = ENCODE_TABLE[high0];
            c[c_i++] = ENCODE_TABLE[high1 | low0 << 4];
            c[c_i++] = ENCODE_TABLE[low1 << 2];
            c[c_i] = PAD_CHAR;
        }
        encoded = new StringBuilder(new String(c));
        return encoded.toString();
    }

    /**
     * Decodes a given Base64 String into its corresponding byte array.
     * Whitespace in the input is ignored.
     *
     * @param encoded the base64 encoded string
     * @return an array containing the raw bytes,
     * null if encoded==null or the input is not valid Base64,
     * or an empty array if encoded is empty or consists only of whitespace
     */
    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }

        char[] base64 = encoded.toCharArray();

        int len = removeWhiteSpace(base64);

        if (len % BYTES_PER_QUARTET != 0) {
            return null;
        }

        int quartets = len / BYTES_PER_QUARTET;

        if (quartets == 0) {
            return new byte[]{};
        }

        byte[] raw = new byte[quartets * 3];
        int raw_i = 0;
        int base64_i = 0;

        // Don't touch final quartet
        for (int q = 0; q < quartets - 1; q++) {
            char c0, c1, c2, c3;

            c0 = base64[base64_i++];
            if (!isBase64Char(c0)) {
                return null;
            }

            if (!isBase64Char(c1 = base64[base64_i++])) {
                return null;
            }

            if (!isBase64Char(c2 = base64[base64_i++])) {
                return null;
            }

            if (!isBase64Char(c3 = base64[base64_i++])) {
                return null;
            }

            byte b0, b1, b2, b3;

            b0 = DECODE_TABLE[c0];
            b1 = DECODE_TABLE[c1];
            b2 = DECODE_TABLE[c2];
            b3 = DECODE_TABLE[c3];

            raw[raw_i++] = (byte) (b0 << 2 | b1 >> 4);
            raw[raw_i++] = (byte) ((b1 & 0xF) << 4 | b2 >> 2 & 0xF);
            raw[raw_i++] = (byte) (b2 << 6 | b3);
        }

        // Handle final quartet
        char d0, d1, d2, d3;

        d0 = base64[base64_i++];
        if (!isBase64Char(d0)) {
            return null;
        }

        if (!isBase64Char(d1 = base64[base64_i++])) {
            return null;
        }

        byte b0, b1, b2, b3;

        b0 = DECODE_TABLE[d0];
        b1 = DECODE_TABLE[d1];

        d2 = base64[base64_i++];
        d3 = base64[base64_i++];
        if (isBase64Char(d2) && isBase64Char(d3)) {
            b2 = DECODE_TABLE[d2];
            b3 = DECODE_TABLE[d3];
            raw[raw_i++] = (byte) (b0 << 2 | b1 >> 4);
            raw[raw_i++] = (byte) ((b1 & 0xF) << 4 | b2 >> 2 & 0xF);
            raw[raw_i++] = (byte) (b2 << 6 | b3);
            return raw;
        } else if (isPadding(d2) && isPadding(d3)) {
            if ((b1 & 0xF) != 0) {
                return null;
            }

            byte[] tmp_ray = new byte[raw_i + 1];
            System.arraycopy(raw, 0, tmp_ray, 0, raw_i);
            tmp_ray[raw_i] = (byte) (b0 << 2 | b1 >> 4);
            return tmp_ray;
        } else if (isBase64Char(d2) && isPadding(d3)) {
            b2 = DECODE_TABLE[d2];
            if ((b2 & 3) != 0) {
                return null;
            }
            byte[] tmp_ray = new byte[raw_i + 2];
            System.arraycopy(raw, 0, tmp_ray, 0, raw_i);

            tmp_ray[raw_i++] = (byte) (b0 << 2 | b1 >> 4);
            tmp_ray[raw_i] = (byte) ((b1 & 0xF) << 4 | b2 >> 2 & 0xF);
            return tmp_ray;
        } else {
            return null;
        }

    }

    /**
     * Static helper method for decode() for the sake of removing
     * whitespace characters from the Base64 encoded data.
     *
     * @param data character array to remove
     * whitespace from
     * @return number of retained characters
     */
    private static int removeWhiteSpace(char[] data) {
        if (data == null) {
            return 0;
        }

        // count characters that's not whitespace
        int newSize = 0;
        int len = data.length;

        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }
}
