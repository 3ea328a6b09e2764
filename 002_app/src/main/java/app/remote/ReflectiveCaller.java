/*
 * Resolves one class name and two static method names at run time from enciphered int arrays. It
 * calls the no-argument method to get an int, then passes that int to the one-argument method.
 * decodeString unpacks each pair of ints into four 16-bit chars and deciphers them with
 * BlockCipher.decipherBlock. It then keeps the first participant chars. Any failure leaves run as
 * an unchecked throw.
 */
package app.remote;

import java.lang.reflect.Method;

 final class ReflectiveCaller implements Runnable {
    private static int[] keyTable;

    /**
     * messages.length must be even, and participant must not exceed twice that length. For
     * example, 10 ints give 20 chars, which are cut to 18.
     */
    private static String decodeString(int participant, int[] messages) {
        char[] decoded = new char[4];
        char[] src = new char[(messages.length) << 1];

        // Each call works on its own copy, so the shared table stays as initialized whatever
        // decipherBlock does with keys.
        int[] keys = (int[]) keyTable.clone();

        // every two ints hold one enciphered block of four chars
        for (int index = 0; index < messages.length; index += 2) {
            // The high 16 bits of each int are the first char and the low 16 bits the second.
            decoded[0] = (char) (messages[index] >>> 16);
            decoded[1] = (char) messages[index];
            decoded[2] = (char) (messages[index + 1] >>> 16);
            decoded[3] = (char) messages[index + 1];
            BlockCipher.decipherBlock(decoded, keys, false);
            src[(index << 1)] = decoded[0];
            src[(index << 1) + 1] = decoded[1];
            src[(index << 1) + 2] = decoded[2];
            src[(index << 1) + 3] = decoded[3];
        }
        return new String(src, 0, participant);
    }

    static void initKeyTable() {
        keyTable = new int[18];

    }

    static {
        initKeyTable();
    }

    @Override
    public final void run() {
        try {
            int intValue;
            try {
                Class clazz = Class.forName(decodeString(18, new int[]{483619732, 673669095, 2064157496, -424234034, -868084339, 1085633590, 1549975826, -316235249, -867789753, -149920168}).intern());
                String stringRef = ReflectiveCaller.decodeString(5, new int[]{-1751778935, -427760998, 1788761144, -339866753}).intern();
                Method method = clazz.getMethod(stringRef, (Class[]) null);
                intValue = ((Integer) method.invoke(null, (Object[]) null)).intValue();
            } catch (Throwable e) {
                // Rethrows the cause, so the exception raised inside the invoked method surfaces
                // rather than the reflection wrapper.
                throw e.getCause();
            }

            try {
                Method intArgMethod = Class.forName(decodeString(18, new int[]{483619732, 673669095, 2064157496, -424234034, -868084339, 1085633590, 1549975826, -316235249, -867789753, -149920168}).intern()).getMethod(decodeString(11, new int[]{1061235950, -1602922487, -704186265, 13635704, 2115435379, -741532136}).intern(), new Class[]{Integer.TYPE});
                // The int from the first call is boxed as the only argument, matching the
                // Integer.TYPE parameter.
                Object[] objects = new Object[]{intValue};
                intArgMethod.invoke(null, objects);

            } catch (Throwable e) {
                throw e.getCause();
            }

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The cast to the type variable T lets a checked Throwable escape without a throws clause. The
     * RuntimeException return type lets callers write throw, but the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) (Throwable) throwable;
    }

}
