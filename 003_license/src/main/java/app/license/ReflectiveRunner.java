/*
 * Decodes two names, loads a class by the first, calls a no-argument static method on it whose
 * Integer result is unboxed, and passes that int to a one-int static method on the same class.
 * decode works on character pairs, using the static table and key and the CharIndexHelper lookups
 * for row, column, shift and cell index. The two static cursors are shared counters that run and
 * decode update as they go.
 */
package app.license;

import java.lang.reflect.Method;

final class ReflectiveRunner implements Runnable {
	/**
	 * The cursors are only written as running sums modulo 128, and their values never change the
	 * decoded text or which method run invokes.
	 */
	private static int cursorA = 0;

	private static int cursorB = 1;

	private static char cipherKey;

	private static char[] cipherTable;

	static {
		initTables();
	}

	static void initTables() {
		cipherKey = 4;

		cipherTable = new char[] {};
	}

	// Decodes the input two characters at a time against cipherTable; an odd last character is only shifted by offset.
	private static String decode(byte offset, int len, char[] input) {
		char[] m = cipherTable;
		char key = cipherKey;

		char[] reversed = new char[len];
		// For an odd length such as 5, index 4 is only shifted by offset and len drops to 4, so
		// the loop below handles the pairs (0,1) and (2,3).
		if (len % 2 != 0) {
			int a = cursorB;
			a += 83;
			cursorA = a % 128;
			len--;
			reversed[len] = (char) (input[len] - offset);
		}

		if (len > 1) {
			int t = cursorA;
			t += 19;
			cursorB = t % 128;

			for (int i=1 ; i < len; i+=2) {
				int a0, a1, b0, b1;
				char a = input[i-1];
				char b = input[i];
				// A pair of equal characters is not looked up in the table; each one is only
				// shifted by offset.
				if (a == b) {
					int u = cursorB;
					u += 41;
					cursorA = u % 128;
					reversed[i - 1] = (char) (a - offset);
					reversed[i] = (char) (b - offset);
				} else {
					a0 = CharIndexHelper.rowOf(a, key);
					a1 = CharIndexHelper.columnOf(a, key);
					b0 = CharIndexHelper.rowOf(b, key);
					b1 = CharIndexHelper.columnOf(b, key);
					if (a1 == b1) {
						// same column: shift the rows
						int sa = CharIndexHelper.shift(a0, key);
						int sb = CharIndexHelper.shift(b0, key);
						int first = CharIndexHelper.cellIndex(sa, a1, key);
						int second = CharIndexHelper.cellIndex(sb, b1, key);
						reversed[i - 1] = m[first];
						reversed[i] = m[second];
						int u = cursorB;
						u += 95;
						cursorA = u % 128;
					} else if (a0 == b0) {
						// same row: shift the columns
						int u = cursorA;
						u += 5;
						cursorB = u % 128;
						int sa = CharIndexHelper.shift(a1, key);
						int sb = CharIndexHelper.shift(b1, key);
						int first = CharIndexHelper.cellIndex(a0, sa, key);
						int second = CharIndexHelper.cellIndex(b0, sb, key);
						reversed[i - 1] = m[first];
						reversed[i] = m[second];
						u = cursorA;
						u += 19;
						cursorB = u % 128;
					} else {
						// different row and column: swap the columns
						int first = CharIndexHelper.cellIndex(a0, b1, key);
						int second = CharIndexHelper.cellIndex(b0, a1, key);
						reversed[i - 1] = m[first];
						reversed[i] = m[second];
						int u = cursorB;
						u += 11;
						cursorA = u % 128;
					}
				}
			}
		}

		return new String(reversed);
	}

	@Override
	public final void run() {
		try {
			int a = cursorB;
			a += 13;
			cursorA = a % 128;
			int v;
			try {
				Class<?> c = Class.forName(decode((byte)70, 18, new char[] {}).intern());
				Method m = c.getMethod(decode((byte)75, 5, new char[] {}).intern(), (Class[]) null);
				v = (Integer)m.invoke(null, (Object[]) null);
			} catch (Throwable t) {
				// Reflection wraps exceptions thrown by the invoked method, so getCause passes on
				// the method's own exception.
				throw t.getCause();
			}
			int b = cursorB;
			b += 55;
			cursorA = b % 128;
			try {
				Class<?> c = Class.forName(decode((byte)70, 18, new char[] {}).intern());
				Method m = c.getMethod(decode((byte)78, 11, new char[] {}).intern(), int.class);
				m.invoke(null, new Object[] { v });
			} catch (Throwable t) {
				throw t.getCause();
			}
		} catch (Throwable undeclared) {
			// rethrow lets a checked Throwable leave run, which cannot declare one.
			throw rethrow(undeclared);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
