/*
 * Checks a Base64 signature over a string and parses a pipe-separated string into a VersionInfo
 * record. The class and method names used for the check are produced at run time by decodeString
 * and invoked through reflection. parseInfo runs verify, with a key from decodePublicKey, only
 * when a signature is supplied, then splits the text into six fields. Reflective failures are
 * unwrapped with getCause so callers see the target's own exception. The static stateIndex and
 * stateSeed counters are shared by every method and rewritten, mod 128, on each call.
 */
package app.license;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class SignatureVerifier {
    /**
     * Multiplier mixed into each decoded character together with its position.
     */
    private static long decodeKey;
    private static int stateIndex;
    private static int stateSeed;
    private static char[] decodeTable;

    static {
        initTables();
        stateIndex = 0;
        stateSeed = 1;
    }

    /**
     * Returns false when any reflective step throws NoSuchAlgorithmException, InvalidKeyException
     * or SignatureException, or when the final call returns false; any other throwable is rethrown
     * unchecked through sneakyThrow.
     */
    public static boolean verify(PublicKey pubKey, String signedData, String encodedSignature) {
        try {
            int varTemp = stateSeed + 59;
            stateIndex = varTemp % 128;
            Object signatureObject;
            try {
                signatureObject = Class.forName(decodeString(112, (char) 0, 23).intern()).getMethod(decodeString(24, '\ud637', 11).intern(), String.class).invoke(null, new Object[]{""});
            } catch (Throwable th) {
                try {
                    // Reflection wraps the target's exception, so getCause is rethrown to let the
                    // catch clauses below see the original type.
                    throw th.getCause();
                } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
                    return false;
                }
            }
            try {
                Class.forName(decodeString(112, (char) 0, 23).intern()).getMethod(decodeString(135, '\u4d78', 10).intern(), Class.forName(decodeString(145, (char) 0, 23).intern())).invoke(signatureObject, new Object[]{pubKey});
            } catch (Throwable th) {
                try {
                    throw th.getCause();
                } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
                    return false;
                }
            }
            byte[] signature;
            try {
                // getBytes uses the platform default charset, so the bytes handed to the
                // reflective call depend on the device's default encoding.
                byte[] dataBytes = signedData.getBytes();
                try {
                    Class.forName(decodeString(112, (char) 0, 23).intern()).getMethod(decodeString(168, (char) 0, 6).intern(), byte[].class).invoke(signatureObject, new Object[]{dataBytes});
                } catch (Throwable th) {
                    throw th.getCause();
                }
                // Flag 0 selects standard Base64 decoding; malformed input raises an exception
                // that none of the three catches match, so it escapes through sneakyThrow rather
                // than returning false.
                signature = Base64.decode(encodedSignature, 0);
            } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
                return false;
            }
            varTemp = stateSeed + 89;
            stateIndex = varTemp % 128;
            boolean verified;
            try {
                // The reflective result is cast to Boolean, so the decoded method must return a
                // boolean.
                verified = ((Boolean) Class.forName(decodeString(112, (char) 0, 23).intern()).getMethod(decodeString(174, (char) 0, 6).intern(), byte[].class).invoke(signatureObject, new Object[]{signature})).booleanValue();
            } catch (Throwable th) {
                try {
                    throw th.getCause();
                } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
                    return false;
                }
            }
            if (verified) {
                return true;
            }
            varTemp = stateSeed + 55;
            stateIndex = varTemp % 128;
            return false;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Called once from the static initializer, before any decodeString call.
     */
    static void initTables() {
        decodeTable = new char[]{};
        decodeKey = 1672330385125407193L;
    }

    /**
     * Builds a string of length characters where character pos is decodeTable[offset + pos] XOR
     * pos times decodeKey XOR key; callers choose the string by offset and length into the shared
     * table. A zero length returns an empty string on either path.
     */
    private static String decodeString(int offset, char key, int length) {
        char[] buffer = new char[length];
        int pos = 0;
        int varTemp = stateSeed + 121;
        stateIndex = varTemp % 128;
        // The state fields only decide where the bounds checks happen; every character is decoded once, in order.
        boolean checkNext = varTemp % 2 == 0;
        if (!checkNext && length <= 0) {
            return new String(buffer);
        }
        while (true) {
            if (checkNext) {
                if (pos >= length) {
                    break;
                }
            } else {
                // The XOR is computed on a long, and the cast to char keeps only its low 16 bits.
                buffer[pos] = (char) (int) (decodeTable[offset + pos] ^ pos * decodeKey ^ key);
                pos++;
                varTemp = stateIndex + 37;
                stateSeed = varTemp % 128;
                if (varTemp % 2 != 0) {
                    checkNext = true;
                    continue;
                }
                if (pos >= length) {
                    break;
                }
            }
            varTemp = stateIndex + 101;
            stateSeed = varTemp % 128;
            if (varTemp % 2 != 0) {
                checkNext = false;
            } else {
                buffer[pos] = (char) (int) (decodeTable[offset + pos] ^ pos * decodeKey ^ key);
                pos++;
                checkNext = true;
            }
        }
        return new String(buffer);
    }

    /**
     * Decodes the Base64 text and builds a PublicKey for the "RSA" algorithm through reflectively
     * created objects. NoSuchAlgorithmException becomes RuntimeException, InvalidKeySpecException
     * becomes IllegalArgumentException, and any other cause is rethrown unchanged.
     */
    public static PublicKey decodePublicKey(String encodedPublicKey) {
        try {
            try {
                byte[] keyBytes = Base64.decode(encodedPublicKey, 0);
                int varTemp = stateSeed + 61;
                stateIndex = varTemp % 128;
                Object keyFactory;
                try {
                    keyFactory = Class.forName(decodeString(0, (char) 0, 24).intern()).getMethod(decodeString(24, '\ud637', 11).intern(), String.class).invoke(null, new Object[]{"RSA"});
                } catch (Throwable th) {
                    throw th.getCause();
                }
                Object keySpec;
                try {
                    keySpec = Class.forName(decodeString(35, (char) 0, 37).intern()).getDeclaredConstructor(byte[].class).newInstance(new Object[]{keyBytes});
                } catch (Throwable th) {
                    throw th.getCause();
                }
                varTemp = stateIndex + 97;
                stateSeed = varTemp % 128;
                try {
                    return (PublicKey) Class.forName(decodeString(0, (char) 0, 24).intern()).getMethod(decodeString(72, '\u5692', 14).intern(), Class.forName(decodeString(86, (char) 0, 26).intern())).invoke(keyFactory, new Object[]{keySpec});
                } catch (Throwable th) {
                    throw th.getCause();
                }
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                throw new IllegalArgumentException(e);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static VersionInfo parseInfo(Context context, String encodedInfo, String signature) {
        // Both "null" and "null " with a trailing space count as missing input.
        if (encodedInfo == null || "null ".equals(encodedInfo) || "null".equals(encodedInfo)) {
            return null;
        }
        // With an empty or null signature the verification step is skipped entirely and the text
        // is parsed unchecked.
        if (!TextUtils.isEmpty(signature)) {
            if (!verify(decodePublicKey(""), encodedInfo, signature)) {
                return null;
            }
        }
        // Exactly six fields are required; since split drops trailing empty strings, "1|2|a|b|c|"
        // yields five parts and returns null.
        String[] parts = encodedInfo.split("\\|");
        if (parts.length != 6) {
            return null;
        }
        // If parseInt fails, both fields keep these defaults; if only parseLong fails, versionCode
        // is set and timestamp stays 12432. For "5|100|t|h|u|n" the result has versionCode 5 and
        // timestamp 100.
        int versionCode = -999;
        long timestamp = 12432L;
        try {
            versionCode = Integer.parseInt(parts[0]);
            timestamp = Long.parseLong(parts[1]);
        } catch (Exception e) {
        }
        // Fields three to six map to title, hash, url and note, in the constructor's argument
        // order.
        return new VersionInfo(versionCode, timestamp, parts[2], parts[3], parts[4], parts[5]);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Plain holder filled by parseInfo from the six pipe-separated fields, with public mutable
     * fields.
     */
    public static class VersionInfo {
        public String hash;
        public String note;
        public String title;
        public long timestamp;
        public int versionCode;
        public String url;

        public VersionInfo(int code, long ts, String title, String hash, String url, String note) {
            this.versionCode = code;
            this.timestamp = ts;
            this.title = title;
            this.hash = hash;
            this.url = url;
            this.note = note;
        }
    }
}
