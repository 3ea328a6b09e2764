package app.remote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.UUID;

import jp.sysara.pandora.jotaplus.BlankActivity;
import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class LicenseChecker {

	static LicenseChecker instance;
	ILicenseService licenseService;
	LicenseServiceConnection serviceConnection;
	Context context;

	public LicenseChecker()
	{
		serviceConnection = new LicenseServiceConnection(this);
	}

	private static char keyChar;
	private static char[] keyChars;
	private static int baseIndex;
	private static int singlePad;
	static final long nonce;
	static StringCipher cipher;

	public static void incrementLaunchCount() {
        long launchCount;
        if((launchCount = ((SecurePrefs) JotaTextEditor.sPrefObufuscator).getLong("", Long.valueOf(Long.MAX_VALUE)).longValue()) == 9223372036854775807L)
            launchCount = 0L;
        ((SecurePrefs) JotaTextEditor.sPrefObufuscator).putLong("", Long.valueOf(launchCount + 1L)).commit();
	}

	public static long getNonce() {
		return nonce;
	}

    static
    {
        initDecoder();
        baseIndex = 0;
        singlePad = 1;
        SecureRandom securerandom;
        try
        {
            securerandom = (SecureRandom)Class.forName(decodeString(new char[] {
            }).intern()).getDeclaredConstructor().newInstance();
        }
        catch(Throwable throwable)
        {
            throw rethrowUnchecked(throwable.getCause());
        }
        nonce = securerandom.nextLong();
        cipher = null;
    }

    // Decodes the input two characters at a time: equal pairs are shifted back,
    // other pairs are looked up in the key grid.
    private static String decodeString(char ac[])
    {
        char ac1[] = keyChars;
        char c = keyChar;
        char ac2[] = new char[26];
        int j = 0;
        int counter = baseIndex + 27;
        singlePad = counter % 128;
        // an even counter decodes the first pair before checking the bounds
        boolean checkBounds = counter % 2 != 0;
        while(true)
        {
            if(checkBounds)
            {
                if(j >= 26)
                    return new String(ac2);
                singlePad = (baseIndex + 29) % 128;
            }
            char k = ac[j];
            char l = ac[j + 1];
            if(k == l)
            {
                baseIndex = (singlePad + 35) % 128;
                ac2[j] = (char)(k - 74);
                ac2[j + 1] = (char)(l - 74);
            } else
            {
                int row1 = CipherGrid.rowOf(k, c);
                int column1 = CipherGrid.columnOf(k, c);
                int row2 = CipherGrid.rowOf(l, c);
                int column2 = CipherGrid.columnOf(l, c);
                if(column1 == column2)
                {
                    int shiftedRow1 = CipherGrid.shift(row1, c);
                    int shiftedRow2 = CipherGrid.shift(row2, c);
                    int index1 = CipherGrid.cellIndex(shiftedRow1, column1, c);
                    int index2 = CipherGrid.cellIndex(shiftedRow2, column2, c);
                    ac2[j] = ac1[index1];
                    ac2[j + 1] = ac1[index2];
                } else
                if(row1 == row2)
                {
                    int shiftedColumn1 = CipherGrid.shift(column1, c);
                    int shiftedColumn2 = CipherGrid.shift(column2, c);
                    int index1 = CipherGrid.cellIndex(row1, shiftedColumn1, c);
                    int index2 = CipherGrid.cellIndex(row2, shiftedColumn2, c);
                    ac2[j] = ac1[index1];
                    ac2[j + 1] = ac1[index2];
                    singlePad = (baseIndex + 25) % 128;
                } else
                {
                    int index1 = CipherGrid.cellIndex(row1, column2, c);
                    int index2 = CipherGrid.cellIndex(row2, column1, c);
                    ac2[j] = ac1[index1];
                    ac2[j + 1] = ac1[index2];
                    singlePad = (baseIndex + 121) % 128;
                }
            }
            j += 2;
            checkBounds = true;
        }
    }

    public static void checkLicense(Context context) {
        if (!isLicenseValid(context)) {
            LicenseChecker checker;
            (checker = getInstance()).context = context;
            PackageManager packageManager = context.getPackageManager();
            try {
                if (packageManager.getApplicationInfo("jp.sysara.pandora.jota.plus.prokey", 0) != null) {
                    Intent intent = new Intent("jp.sysara.pandora.license.CheckLicense");
                    intent.setPackage("jp.sysara.pandora.jota.plus.prokey");
                    if (!context.bindService(intent, checker.serviceConnection, 1)) {
                        ((SecurePrefs) JotaTextEditor.sPrefObufuscator).putLong("", Long.valueOf(Long.MAX_VALUE))
                                .putLong("", Long.valueOf(Long.MAX_VALUE)).commit();
                        Toast.makeText(context, "Can't bind with PRO-KEY!", 1).show();
                        checker.context = null;
                    }
                }
                return;
            } catch (PackageManager.NameNotFoundException e) {
                ((SecurePrefs) JotaTextEditor.sPrefObufuscator).putLong("", Long.valueOf(Long.MAX_VALUE))
                        .putLong("", Long.valueOf(Long.MAX_VALUE)).commit();
                checker.context = null;
                return;
            }
        }
    }

    static void initDecoder() {
        keyChar = '\u0005';
        keyChars = new char[]{};
    }

    public static boolean isLicenseValid(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            if (packageManager.getApplicationInfo("jp.sysara.pandora.jota.plus.prokey", 0) != null) {
                long currentTimeMillis = System.currentTimeMillis();
                long enableTime = ((SecurePrefs) JotaTextEditor.sPrefObufuscator)
                        .getLong("", Long.valueOf(Long.MAX_VALUE));
                boolean valid = false;
                long launchCount;
                if ((launchCount = ((SecurePrefs) JotaTextEditor.sPrefObufuscator)
                        .getLong("", Long.valueOf(Long.MAX_VALUE)).longValue()) == Long.MAX_VALUE) {
                    launchCount = 0L;
                }
                if (enableTime != Long.MAX_VALUE) {
                    long elapsed = currentTimeMillis - enableTime;
                    // 3 hours for the first activations, 120 days afterwards
                    if (0L < elapsed && elapsed < (launchCount < 2L ? 10800000L : 10368000000L)) {
                        valid = true;
                    }
                }
                return valid;
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return true;
    }

    public static void initPreferences(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = defaultSharedPreferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            defaultSharedPreferences.edit().putString("uuid", uuid).apply();
        }
        cipher = new KeyedStringCipher(new byte[]{}, uuid);
        SharedPreferences sharedPreferences = context.getSharedPreferences("trashrecord", 0);
        JotaTextEditor.sPrefObufuscator = new SecurePrefs(sharedPreferences, cipher);
    }

    public static LicenseChecker getInstance() {
        if (instance == null) {
            instance = new LicenseChecker();
        }
        return instance;
    }

    public static void clearLicense(Context context) {
        for (char c = 'a'; c <= 'z'; c++) {
            ((SecurePrefs) JotaTextEditor.sPrefObufuscator).putLong(String.valueOf(c), Long.valueOf(Long.MAX_VALUE));
        }
        ((SecurePrefs) JotaTextEditor.sPrefObufuscator).commit();
    }

    public void handleLicenseResult(Context context, Intent intent) {
        if ("jp.sysara.pandora.aa.a2".equals(intent.getAction())) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            LicenseVerifier.Result result = null;
            if (!StringUtil.isEmpty(signature)) {
                if (LicenseVerifier.verify(context, signedData, signature) != null) {
                    Toast.makeText(context, "License failed. Untrustworthy System API.", 1).show();
                    return;
                }
                result = LicenseVerifier.verify(context, signedData.trim(), signature);
            }
            if (result != null && result.responseCode == 0 && result.nonce == nonce
                    && result.packageName.equals("jp.sysara.pandora.jota.plus.prokey")) {
                ((SecurePrefs) JotaTextEditor.sPrefObufuscator).putLong("", Long.valueOf(System.currentTimeMillis())).commit();
                incrementLaunchCount();
                Toast.makeText(context, 2131165524, 1).show();
                Intent blankIntent = new Intent(context, BlankActivity.class);
                blankIntent.addFlags(268435456);
                context.startActivity(blankIntent);
                return;
            }
            if (result != null && result.responseCode == 1) {
                ((SecurePrefs) JotaTextEditor.sPrefObufuscator).putLong("", Long.valueOf(Long.MAX_VALUE))
                        .putLong("", Long.valueOf(Long.MAX_VALUE)).commit();
                Toast.makeText(context, 2131165674, 1).show();
                return;
            }
            Toast.makeText(context, 2131165526, 1).show();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
