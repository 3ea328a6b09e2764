/*
 * Keeps a license confirmation for the PRO-KEY package in an encoded preference store and
 * refreshes it over a service binding. initPreferences must run first, because every other static
 * method reads or writes JotaTextEditor.sPrefObufuscator, which it assigns. checkLicense skips
 * binding while isTrialActive still accepts the stored time "p" and counter "c"; otherwise it
 * binds to the PRO-KEY service through serviceConnection. handleLicenseResponse later accepts a
 * signed reply whose timestamp matches randomSeed, stores the current time and bumps the counter.
 * Failure paths write Long.MAX_VALUE to both keys, which isTrialActive reads as no confirmation.
 */
package app.license;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.UUID;

import jp.sysara.pandora.jota.plus.R;
import jp.sysara.pandora.jotaplus.BlankActivity;
import jp.sysara.pandora.jotaplus.JotaTextEditor;
import jp.sysara.pandora.license.ILicense;
import license.LicenseReceiver;
import license.LicenseUtil;
import license.ObfuscatedPreferences;
import license.Obfuscator;
import license.StringObfuscator;

public class LicenseChecker2 {
    ILicense licenseConfig;
    /**
     * Context from the latest checkLicense call; it is set back to null when binding fails or the
     * PRO-KEY package is missing.
     */
    Context appContext;
    /**
     * Single shared checker, created on first use by getInstance without any locking.
     */
    static LicenseChecker2 instance;
    /**
     * Connection object handed to bindService in checkLicense; the ServiceUnbinder is built with
     * this checker.
     */
    ServiceUnbinder serviceConnection = new ServiceUnbinder(this);

    static{
        // xorKey and randomSeed are declared further down without initializers, so the values
        // assigned in this block are not overwritten when field initializers run in textual order.
        initXorKey();
        // the process nonce, the one LicenseReceiver compares the signed answer with
        LicenseChecker2.randomSeed = LicenseReceiver.Companion.getNonce();

        LicenseChecker2.obfuscator = null;
    }

    static void initXorKey() {
        xorKey = -6967642213813519834L;
    }
    static private long xorKey;

    /**
     * Binds to the PRO-KEY license service unless a recent confirmation is still valid.
     * @param context c
     */
    public static void checkLicense(Context context) {
        // While the stored confirmation is inside its window, the method returns here and nothing
        // is bound.
        if (isTrialActive(context)) return;

        LicenseChecker2 instance = getInstance();
        instance.appContext = context;

         PackageManager packageManager = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException when the PRO-KEY package is not
            // installed, which sends control to the catch block that erases the stored values.
            ApplicationInfo ai = packageManager.getApplicationInfo(
                    "jp.sysara.pandora.jota.plus.prokey", 0);
            if ( ai != null ) {
                Intent intent = new Intent("jp.sysara.pandora.license.CheckLicense");
                intent.setPackage("jp.sysara.pandora.jota.plus.prokey");


                // Start the service connection.
                boolean b = context.bindService(intent, instance.serviceConnection, Context.BIND_AUTO_CREATE);
                // When bindService returns false, both keys are set to Long.MAX_VALUE.
                // isTrialActive then computes now minus Long.MAX_VALUE, a negative number, so it
                // rejects the confirmation on the next call.
                if (!b) {
                    JotaTextEditor.sPrefObufuscator.putLong("p", 0x7fffffffffffffffL);
                    JotaTextEditor.sPrefObufuscator.putLong("c", Long.MAX_VALUE);
                    JotaTextEditor.sPrefObufuscator.commitEdits();
                    Toast.makeText(context,"Can't bind with PRO-KEY!", Toast.LENGTH_LONG).show();
                    instance.appContext = null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            //erase data
            JotaTextEditor.sPrefObufuscator.putLong("p", Long.MAX_VALUE);
            JotaTextEditor.sPrefObufuscator.putLong("c", Long.MAX_VALUE);
            JotaTextEditor.sPrefObufuscator.commitEdits();
            instance.appContext = null;
        }
    }

    /**
     * Decodes an XOR-encoded string; the first char is the per-string key.
     * @param str key char followed by the encoded chars
     * @return decoded string
     */
    private static String decodeString(char[] str)
    {
        // Decodes exactly 26 chars taken from positions 1 to 26, so str must hold at least 27
        // entries. Each char is XORed with the low 16 bits of xorKey and with i times str[0]; the
        // multiplication binds tighter than the XOR.
        char[] charArray = new char[26];
        for (int i = 1; i < 27; i++) {
            charArray[i - 1] = ((char)(str[i] ^ xorKey ^ i * str[0]));
        }
        return new String(charArray);
    }

    static ServiceUnbinder getServiceConnection(LicenseChecker2 checker) {
        return checker.serviceConnection;
    }

    public static LicenseChecker2 getInstance()
    {
        if( instance==null )
            instance = new LicenseChecker2();

        return instance;
    }

    public static void clearTrialData(Context context)
    {
        // Writes Long.MAX_VALUE under every single-letter key from a to z. This covers "p" and
        // "c", so isTrialActive finds no confirmation afterward.
        for( char i='a';i<='z';i++ )
            JotaTextEditor.sPrefObufuscator.putLong(String.valueOf(i), Long.MAX_VALUE);

        JotaTextEditor.sPrefObufuscator.commitEdits();
    }

    public static void incrementUseCount() {
        // Long.MAX_VALUE is the default for a missing or erased counter and is treated as zero, so
        // the first call stores 1.
        long count = JotaTextEditor.sPrefObufuscator.getLong("c", Long.MAX_VALUE);
        if( count ==Long.MAX_VALUE )
        {
            count = 0;
        }
        count++;
        JotaTextEditor.sPrefObufuscator.putLong("c", count);
        JotaTextEditor.sPrefObufuscator.commitEdits();
    }

    /**
     * Checks whether the PRO-KEY is installed and the last confirmed license
     * is still within its validity period.
     * @param context c
     * @return true if the confirmation is still valid
     */
    public static boolean isTrialActive(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(
                    "jp.sysara.pandora.jota.plus.prokey", 0);
            if ( ai != null ) {
                long now = System.currentTimeMillis();

                // "p" holds the time of the last accepted confirmation, or Long.MAX_VALUE after an
                // erase.
                long installDate = JotaTextEditor.sPrefObufuscator.getLong("p", Long.MAX_VALUE);

                long useCount    = JotaTextEditor.sPrefObufuscator.getLong("c", Long.MAX_VALUE);
                if( useCount ==Long.MAX_VALUE )
                {
                    useCount = 0;
                }

                // 3 hours at first, 120 days once confirmed twice
                long delta = 3 * 60 * 60 * 1000L;
                // Two or more confirmations widen the window to 120 days, which is 10,368,000,000
                // ms.
                if( useCount>=2 ) delta = 120L * 24 * 60 * 60 * 1000;

                // Both bounds are strict. A stored time in the future, a stored time equal to now,
                // or the Long.MAX_VALUE sentinel makes the difference zero or negative and fails
                // the check.
                boolean valid = ( ( 0 < (now - installDate) ) && ( (now- installDate) < delta ) );
                return valid;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Don't handle check;
        }
        // A missing PRO-KEY package returns false, so checkLicense goes on and reaches its own
        // NameNotFoundException path.
        return false;
    }

    /**
     * Per-process nonce assigned in the static block; accepted replies must carry it as their
     * timestamp.
     */
    static long randomSeed;

    public static long getRandomSeed() {
        return randomSeed;
    }

    static Obfuscator obfuscator;

    /**
     * Sets up the obfuscated preference store.
     * @param ctx context
     */
    public static void initPreferences(Context ctx){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String uuid = sharedPreferences.getString("uuid", null);
        if (uuid== null) {
            uuid = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("uuid", uuid).apply();
        }
        // obfuscator keyed with the per-install uuid
        obfuscator = new StringObfuscator(uuid, LicenseUtil.INSTANCE.getSaltBytes());

        // The encoded values live in the private preferences file "trashrecord", apart from the
        // default preferences that hold the uuid.
        SharedPreferences personalDiary = ctx.getSharedPreferences("trashrecord", Context.MODE_PRIVATE);
        JotaTextEditor.sPrefObufuscator = new ObfuscatedPreferences(personalDiary, obfuscator);

    }

    /**
     * Handles the signed license response.
     * @param context c
     * @param intent response carrying the signed data and its signature
     */
    public void handleLicenseResponse(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if ("jp.sysara.pandora.aa.a2".equals(intent.getAction())) {
            String data = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");

            SignatureVerifier.VersionInfo verInfo = null;
            // A missing or empty signature leaves verInfo null, which ends in the cant_get_license
            // toast.
            if (!TextUtils.isEmpty(signature)) {
                verInfo = SignatureVerifier.parseInfo(context, data, signature);
                // A non-null result from the untrimmed data ends the handler with a toast. Only
                // the parse of the trimmed data can reach the acceptance branch.
                if( verInfo != null ){
                    Toast.makeText(context,"License failed. Untrustworthy System API.", Toast.LENGTH_LONG).show();
                    return;
                }
                verInfo = SignatureVerifier.parseInfo(context, data.trim(), signature);
            }
            // Acceptance needs all three: versionCode 0, a timestamp equal to this process's
            // nonce, and a title equal to the PRO-KEY package name.
            if( verInfo != null && verInfo.versionCode==0 &&
                    (verInfo.timestamp == LicenseChecker2.getRandomSeed() ) &&
                    verInfo.title.equals("jp.sysara.pandora.jota.plus.prokey"))
            {
                // Storing the current time restarts the window. The increment that follows moves
                // the window from 3 hours to 120 days once the count reaches 2.
                JotaTextEditor.sPrefObufuscator.putLong("p", System.currentTimeMillis());
                JotaTextEditor.sPrefObufuscator.commitEdits();

              LicenseChecker2.incrementUseCount();

                Toast.makeText(context, R.string.msg_prokey_installed, Toast.LENGTH_LONG).show();
                Intent restartIntent=new Intent(context,BlankActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an
                // Activity.
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(restartIntent);
            }
            else if( verInfo != null && verInfo.versionCode==1 )
            {
                //..erase data
                JotaTextEditor.sPrefObufuscator.putLong("p", Long.MAX_VALUE);
                JotaTextEditor.sPrefObufuscator.putLong("c", Long.MAX_VALUE);
                JotaTextEditor.sPrefObufuscator.commitEdits();
                Toast.makeText(context, R.string.msg_requested_key_changed, Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(context, R.string.cant_get_license, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The unchecked cast to the type parameter lets a checked Throwable be thrown from a method
     * that does not declare it. The RuntimeException return type only lets callers write "throw
     * rethrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
