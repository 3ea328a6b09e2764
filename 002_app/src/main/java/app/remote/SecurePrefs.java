/*
 * Wraps SharedPreferences so that keys and values are stored only as text from the given
 * StringCipher, with numbers kept as decimal strings. Writes gather in one editor, created on
 * first use, until commit saves them and discards it.
 */
package app.remote;

import android.content.SharedPreferences;

public class SecurePrefs {

	private final SharedPreferences _prefs;

	private final StringCipher _cipher;

	private SharedPreferences.Editor _editor = null;

	public SecurePrefs(SharedPreferences prefs, StringCipher cipher) {
		_prefs = prefs;
		_cipher = cipher;
	}

	// Number
	public SecurePrefs putLong(String key, Long value) 
    {
		return putString(key, value.toString());
	}

	// Text
	public SecurePrefs putString(String key, String value) 
    {
        if(_editor == null)
        	_editor = _prefs.edit();
        
		// Keys are encrypted as well, so getString finds an entry only if the cipher turns a key
		// into the same text every time.
		String secureKey = _cipher.encrypt(key);
		String secureValue = _cipher.encrypt(value);
        
		_editor.putString(secureKey, secureValue);
		return this;
	}

	// Writes the pending changes
	public void commit() 
    {
        if(_editor != null)
        {
            _editor.commit();
            _editor = null;
        }
	}
	
	// Number
	public Long getLong(String key, Long defValue) 
    {
		// Use the text method because it decrypts the value
		String temp = getString(key, (String)null);

		if (temp != null) {
			try {
				// A value that fails to parse as a number returns defValue instead of throwing.
				return Long.parseLong(temp);
			} catch(NumberFormatException e) {
			}
		}
		return defValue;
	}

	// Text
	public String getString(String key, String defValue) 
    {
		String secureKey = _cipher.encrypt(key);
		String secureValue = _prefs.getString(secureKey, null);
		return (secureValue != null) ? _cipher.decrypt(secureValue) : defValue;
	}


}
