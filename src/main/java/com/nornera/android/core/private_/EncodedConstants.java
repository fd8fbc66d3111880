/*
 * Rebuilds fixed strings and key buffers at call time instead of holding them as literals. Each
 * string method creates an anonymous object whose toString fills a byte array one element at a
 * time. For each element it assigns an int to the scratch field t, shifts it right without sign
 * extension and keeps only the low eight bits of the result, then wraps the array with new String
 * in the platform default charset. Nothing is cached, so every call allocates a new array, object
 * and string. HmacRequestSigner takes its header names, signature field names, date pattern, time
 * zone id and charset name from here, and KeyProvider takes its HMAC key from secretKey.
 */
package com.nornera.android.core.private_;

/**
 * Constants kept as shifted integers and rebuilt into strings or key bytes at runtime.
 */
class EncodedConstants {

    /**
     * Yields the four-character header name under which HmacRequestSigner sends the formatted
     * date, the same text that was also fed into the HMAC.
     */
    static String dateHeaderName()
    {
        return new Object() {
            // Scratch holder for each encoded int; it is overwritten before every byte and keeps
            // no state between calls, because each call builds a new anonymous object.
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[4];
                t = -933551545;
                // The cast keeps bits 7 through 14 of t; because >>> fills with zeros, a negative
                // t still contributes only those middle bits, and the cast alone decides the sign
                // of the stored byte.
                buf[0] = (byte) (t >>> 7);
                t = 820652531;
                buf[1] = (byte) (t >>> 23);
                t = 977337419;
                buf[2] = (byte) (t >>> 23);
                t = 1885703716;
                buf[3] = (byte) (t >>> 16);
                // new String(byte[]) decodes with the platform default charset rather than a named
                // one.
                return new String(buf);
            }
        }.toString();
    }

    /**
     * Yields the 15-character header name under which HmacRequestSigner sends the
     * version-and-signature value built by buildSignatureValue.
     */
    static String authHeaderName()
    {
        return new Object() {
            int t;

            @Override
            public String toString() {
                // Every element is written exactly once below; the array length must match the
                // number of assignments, or trailing zero bytes end up in the string.
                byte[] buf = new byte[15];
                t = 1478164196;
                buf[0] = (byte) (t >>> 24);
                t = -1299862003;
                buf[1] = (byte) (t >>> 13);
                t = -644723657;
                buf[2] = (byte) (t >>> 11);
                t = -1456241378;
                buf[3] = (byte) (t >>> 18);
                t = 1295505976;
                buf[4] = (byte) (t >>> 24);
                t = -884846519;
                buf[5] = (byte) (t >>> 22);
                t = 559763045;
                buf[6] = (byte) (t >>> 10);
                t = 890390738;
                buf[7] = (byte) (t >>> 1);
                t = 295488740;
                buf[8] = (byte) (t >>> 5);
                t = 96121055;
                buf[9] = (byte) (t >>> 18);
                t = -1508093997;
                buf[10] = (byte) (t >>> 20);
                t = 440783436;
                buf[11] = (byte) (t >>> 10);
                t = 1912035613;
                buf[12] = (byte) (t >>> 12);
                t = -1907072567;
                buf[13] = (byte) (t >>> 2);
                t = 124070543;
                buf[14] = (byte) (t >>> 16);
                return new String(buf);
            }}.toString();
    }

    /**
     * Returns a new 32-byte array on every call, wrapped in SecureBytes, so wiping one returned
     * object never touches the array of a later call. Hmac receives it through KeyProvider, and
     * since 32 is below the 64-byte block size, padKey appends zeros instead of hashing it.
     */
    public static SecureBytes secretKey() {
        // Placeholder key material.
        byte[] key = new byte[32];
        return new SecureBytes(key);
    }

    /**
     * Ten-byte string built with the same shift-and-truncate scheme; like every decoder here it
     * returns a new String on each call, so results must be compared with equals, not ==.
     */
    static String tenByteString()
    {
        return new Object() {
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[10];
                t= -1534938689;
                buf[0] = (byte) (t >>> 20);
                t= 1840831268;
                buf[1] = (byte) (t >>> 24);
                t= 8151305;
                buf[2] = (byte) (t >>> 8);
                t= -614248373;
                buf[3] = (byte) (t >>> 16);
                t= -54573913;
                buf[4] = (byte) (t >>> 1);
                t= 747672417;
                buf[5] = (byte) (t >>> 17);
                t= 285575827;
                buf[6] = (byte) (t >>> 18);
                t= -885076810;
                buf[7] = (byte) (t >>> 6);
                t= -1017189850;
                buf[8] = (byte) (t >>> 20);
                t= -1457626703;
                buf[9] = (byte) (t >>> 3);
                return new String(buf);
            }

        }.toString();
    }

    /**
     * Six-byte name that buildSignatureValue places after the comma, followed by '=' and the
     * Base64 signature.
     */
    static String signatureFieldName() {
        return new Object() {
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[6];
                t = -807825168;
                buf[0] = (byte) (t >>> 10);
                t = 2061743260;
                buf[1] = (byte) (t >>> 7);
                t = 295642406;
                buf[2] = (byte) (t >>> 18);
                t = 831816952;
                buf[3] = (byte) (t >>> 18);
                t = -543374404;
                buf[4] = (byte) (t >>> 14);
                t = 1051054478;
                buf[5] = (byte) (t >>> 10);
                return new String(buf);
            }}.toString();
    }

    /**
     * Seven-byte name that opens the signature header value, paired with the signer's version
     * number and '='.
     */
    static String versionFieldName() {
        return new Object() {
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[7];
                t = 1220733879;
                buf[0] = (byte) (t >>> 3);
                t = 1798068308;
                buf[1] = (byte) (t >>> 19);
                t = -1550782267;
                buf[2] = (byte) (t >>> 19);
                t = 1469217695;
                buf[3] = (byte) (t >>> 3);
                t = 1345622054;
                buf[4] = (byte) (t >>> 15);
                t = 767364814;
                buf[5] = (byte) (t >>> 18);
                t = -1219640050;
                buf[6] = (byte) (t >>> 23);
                return new String(buf);
            }}.toString();
    }

    /**
     * Returns a new 16-byte array in SecureBytes, half the length of the buffer from secretKey.
     */
    static SecureBytes secondaryKey() {
        // Placeholder key material.
        byte[] key = new byte[16];

        return new SecureBytes(key);
    }

    /**
     * Same 16-byte shape as secondaryKey, built from its own separate array.
     */
    static SecureBytes tertiaryKey() {
        // Placeholder key material.
        byte[] key = new byte[16];

        return new SecureBytes(key);
    }

    /**
     * Three-byte string from the same shift-and-truncate scheme.
     */
    static String threeByteString()
    {
        return new Object() {
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[3];
                t= 740459253;
                buf[0] = (byte) (t >>> 9);
                t= 1871215242;
                buf[1] = (byte) (t >>> 1);
                t= 1553683344;
                buf[2] = (byte) (t >>> 8);
                return new String(buf);
            }

        }.toString();
    }

    /**
     * Seventeen-byte string from the same scheme; each byte uses its own shift amount, so changing
     * one value affects only that position.
     */
    static String seventeenByteString() {
        return new Object() {
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[17];
                t = 1454161219;
                buf[0] = (byte) (t >>> 10);
                t = 185649968;
                buf[1] = (byte) (t >>> 14);
                t = -422895345;
                buf[2] = (byte) (t >>> 7);
                t = 1596979847;
                buf[3] = (byte) (t >>> 1);
                t = -853123552;
                buf[4] = (byte) (t >>> 9);
                t = 873111886;
                buf[5] = (byte) (t >>> 9);
                t = -1792058706;
                buf[6] = (byte) (t >>> 18);
                t = -367235324;
                buf[7] = (byte) (t >>> 19);
                t = 1839549517;
                buf[8] = (byte) (t >>> 10);
                t = -424589486;
                buf[9] = (byte) (t >>> 21);
                t = 675438634;
                buf[10] = (byte) (t >>> 23);
                t = -396887676;
                buf[11] = (byte) (t >>> 2);
                t = -537508973;
                buf[12] = (byte) (t >>> 12);
                t = 1076307532;
                buf[13] = (byte) (t >>> 4);
                t = 1640246588;
                buf[14] = (byte) (t >>> 5);
                t = 424316365;
                buf[15] = (byte) (t >>> 5);
                t = -1233564737;
                buf[16] = (byte) (t >>> 20);
                return new String(buf);
            }}.toString();
    }

    /**
     * Another independent 16-byte buffer in SecureBytes, allocated fresh on every call.
     */
    static SecureBytes quaternaryKey() {
        // Placeholder key material.
        byte[] key = new byte[16];

        return new SecureBytes(key);
    }

    /**
     * 27-character pattern given to SimpleDateFormat with Locale.US in
     * HmacRequestSigner.formatDate; changing it changes both the date header and the signed bytes,
     * since one formatted string feeds both.
     */
    public static String dateFormatPattern() {
        return new Object() {
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[27];
                t = 1649500889;
                buf[0] = (byte) (t >>> 14);
                t = 304868380;
                buf[1] = (byte) (t >>> 19);
                t = -837954480;
                buf[2] = (byte) (t >>> 4);
                t = -267537714;
                buf[3] = (byte) (t >>> 4);
                t = 736834052;
                buf[4] = (byte) (t >>> 4);
                t = -294529471;
                buf[5] = (byte) (t >>> 4);
                t = 1637074631;
                buf[6] = (byte) (t >>> 18);
                t = -1875634234;
                buf[7] = (byte) (t >>> 23);
                t = 1641236228;
                buf[8] = (byte) (t >>> 14);
                t = 324047726;
                buf[9] = (byte) (t >>> 22);
                t = 864225902;
                buf[10] = (byte) (t >>> 3);
                t = -211939291;
                buf[11] = (byte) (t >>> 7);
                t = 510682603;
                buf[12] = (byte) (t >>> 22);
                t = 1575225073;
                buf[13] = (byte) (t >>> 18);
                t = -946290446;
                buf[14] = (byte) (t >>> 1);
                t = 734637706;
                buf[15] = (byte) (t >>> 19);
                t = -961578745;
                buf[16] = (byte) (t >>> 3);
                t = 1212889373;
                buf[17] = (byte) (t >>> 24);
                t = -179400137;
                buf[18] = (byte) (t >>> 6);
                t = -2126857780;
                buf[19] = (byte) (t >>> 16);
                t = -1116881798;
                buf[20] = (byte) (t >>> 13);
                t = 423271289;
                buf[21] = (byte) (t >>> 6);
                t = 2017115739;
                buf[22] = (byte) (t >>> 16);
                t = -491985340;
                buf[23] = (byte) (t >>> 9);
                t = 2037521626;
                buf[24] = (byte) (t >>> 6);
                t = -882867887;
                buf[25] = (byte) (t >>> 10);
                t = 726110034;
                buf[26] = (byte) (t >>> 5);
                return new String(buf);
            }}.toString();
    }

    /**
     * Three-character id passed to TimeZone.getTimeZone, which falls back to GMT for an id it does
     * not recognise, so a bad value here silently changes the zone instead of throwing.
     */
    public static String timeZoneId() {
        return new Object() {
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[3];
                t = 1156064155;
                buf[0] = (byte) (t >>> 7);
                t = 1399856976;
                buf[1] = (byte) (t >>> 22);
                t = -1792209602;
                buf[2] = (byte) (t >>> 22);
                return new String(buf);
            }}.toString();
    }

    /**
     * Five-character name passed to String.getBytes(String) when hashing the date; an unsupported
     * name throws UnsupportedEncodingException, which the signer's catch turns into disabling
     * itself.
     */
    public static String charsetName() {
        return new Object() {
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[5];
                t = 1431949984;
                buf[0] = (byte) (t >>> 24);
                t = 1286197481;
                buf[1] = (byte) (t >>> 17);
                t = -296636334;
                buf[2] = (byte) (t >>> 14);
                t = -14799597;
                buf[3] = (byte) (t >>> 8);
                t = 1575233294;
                buf[4] = (byte) (t >>> 5);
                return new String(buf);
            }}.toString();
    }
}
