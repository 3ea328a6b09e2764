/*
 * Two-way text transform that SecurePrefs applies to keys and values.
 */
package app.remote;

public interface StringCipher {
  String encrypt(String plaintext);
  String decrypt(String ciphertext);
}
