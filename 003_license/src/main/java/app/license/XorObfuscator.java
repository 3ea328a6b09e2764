package app.license;

import android.util.Base64;

public class XorObfuscator implements PathMapper {
    private byte[] salt;
    private String key ;

    public XorObfuscator(byte[] salt,String key) {
        this.salt = salt; this.key =key;
    }

    /**
     *  Obfuscate pathname with a xor cipher and an actual key.
     *  Each byte is also XORed with the previous plain byte.
     *  @param packageName package address
     *  @return Base64 representation of the XORed path, fed with the key
     */
    @Override
    public String resolvePackageName(String packageName) {
        if (packageName == null)
            return null;
        String lead = "";
        byte[] bytes
                = (lead + packageName).getBytes();
        byte[] buffer = new byte[salt.length + bytes.length + salt.length];
        System.arraycopy(salt, 0, buffer, 0, salt.length);
        System.arraycopy(bytes, 0, buffer, salt.length, bytes.length);
        System.arraycopy(salt, 0, buffer, salt.length + bytes.length, salt.length);
        byte[] keyBytes = key.getBytes();

        byte prev = (byte)'u';
        for (int i = 0; i < buffer.length; i++) {
            byte eor = buffer[i];
            buffer[i] = (byte) (buffer[i] ^ keyBytes[i % keyBytes.length]);
            buffer[i] = (byte) (buffer[i] ^ prev);
            prev = eor;
        }
        return new String(Base64.encode(buffer,
                Base64.NO_WRAP));
    }

    /**
     * Reverse process of resolvePackageName()
     * @param base64 To be resolved.
     * @return Plain pathname, java.lang.String type.
     */
    @Override
    public String resolveFilePath(String base64) {
        if (base64 == null)
            return null;

        byte[] buffer = Base64.decode(base64, 0);
        byte[] keyBytes = key.getBytes();

        byte prev = (byte)'u';
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) (buffer[i] ^ keyBytes[i % keyBytes.length]);
            buffer[i] = (byte) (buffer[i] ^ prev);
            prev = buffer[i];
        }

        byte[] bytes = new byte[buffer.length - salt.length - salt.length];
        System.arraycopy(buffer, salt.length, bytes, 0, bytes.length);
        String result = new String(bytes);

        if ( result.startsWith("")) {
            return result.substring(34);
        }
        return null;
    }
}
