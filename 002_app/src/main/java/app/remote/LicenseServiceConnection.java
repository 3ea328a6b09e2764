/*
 * Receives the connection that LicenseChecker.checkLicense binds to the key package's service,
 * passes it the checker's nonce, then unbinds. It shares the checker's fields, so context must be
 * set before binding.
 */
package app.remote;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class LicenseServiceConnection
implements ServiceConnection
{
    LicenseServiceConnection( LicenseChecker checker ) 
    {
        outer = checker;
    }

    @Override
    public void onServiceConnected(ComponentName classname, IBinder paramIBinder)
    {
        outer.licenseService = ILicenseService.Stub.asInterface(paramIBinder);
        try
        {
            outer.licenseService.verifyNonce(LicenseChecker.getNonce());
        } catch (Exception e) {
        }
        // This runs even when the remote call throws, because that exception is swallowed above.
        outer.context.unbindService(outer.serviceConnection);
        outer.context = null;
    }

    @Override
    public void onServiceDisconnected(ComponentName paramComponentName)
    {
        outer.licenseService = null;
    }
    final LicenseChecker outer;
}
