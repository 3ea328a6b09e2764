/*
 * Connection callback that stores the bound license interface on the checker and makes one
 * checkLicense call with LicenseChecker2.randomSeed. It then unbinds at once and clears the
 * checker's context.
 */
package app.license;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.sysara.pandora.license.ILicense;

class ServiceUnbinder implements ServiceConnection {
    final LicenseChecker2 checker;

    ServiceUnbinder(LicenseChecker2 checker) {
        this.checker = checker;
    }

    @Override
    public void onServiceConnected(final ComponentName component,
            final IBinder service) {
        checker.licenseConfig = ILicense.Stub.asInterface(service);

        // Errors from the call are ignored so that the unbind below still runs.
        try {
            checker.licenseConfig.checkLicense(LicenseChecker2.randomSeed);
        } catch (final Exception e) {
        }

        // Unbinds the connection that LicenseChecker2.getServiceConnection returns for this
        // checker.
        checker.appContext.unbindService(LicenseChecker2.getServiceConnection(checker));

        checker.appContext = null;
    }

    @Override
    public void onServiceDisconnected(final ComponentName component) {
        checker.licenseConfig = null;
    }
}
