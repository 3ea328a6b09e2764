/*
 * Component factory with two behaviours chosen by kind. Kind 0 builds a LibraryVersion under the
 * given name, and its value comes from the application Context taken from the container. The
 * payload's own kind field picks the fact to read: target SDK, minimum SDK, device type, or
 * installer package. Any other kind treats the payload as a Component and runs its factory inside
 * a trace section labelled with the name.
 */
package app.version;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Trace;

import androidx.appcompat.widget.l4_2;

import app.components.Component;
import app.components.ComponentFactory;
import app.extractors.ContextVersionExtractor;

import com.google.firebase.FirebaseCommonRegistrar;

public final class PlatformInfoComponent implements ComponentFactory
{
    public final int kind;
    public final String name;
    public final Object payload;

    public PlatformInfoComponent(final String s, final Object o, final int kind) {
        this.kind = kind;
        this.name = s;
        this.payload = o;
    }

    @Override
    public final Object create(final l4_2 container) {
        final int kind = this.kind;
        final Object payload = this.payload;
        final String name = this.name;
        switch (kind) {
            case 0: {
                // Library version whose value is read from the application context
                final VersionExtractor extractor = (VersionExtractor) payload;
                final Context context = (Context) container.a(Context.class);
                final int extractorKind = ((ContextVersionExtractor) extractor).kind;
                // The value starts empty, so a branch whose condition fails still gives a
                // LibraryVersion with an empty version rather than null, which the LibraryVersion
                // constructor would reject.
                String value = "";
                switch (extractorKind) {
                    case 12: {
                        final ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            value = String.valueOf(applicationInfo.targetSdkVersion);
                        }
                        break;
                    }
                    case 13: {
                        final ApplicationInfo applicationInfo = context.getApplicationInfo();
                        // ApplicationInfo has minSdkVersion only from API 24, so earlier devices
                        // report an empty value.
                        if (applicationInfo != null && Build.VERSION.SDK_INT >= 24) {
                            value = String.valueOf(applicationInfo.minSdkVersion);
                        }
                        break;
                    }
                    case 14: {
                        final int sdkInt = Build.VERSION.SDK_INT;
                        // The features are checked in a fixed order and the first match wins: a
                        // device that reports both the television and the watch feature gets "tv".
                        // A device that matches none keeps an empty value.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            value = "watch";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            value = "auto";
                            break;
                        }
                        // The embedded feature is checked only on API 26 and above.
                        if (sdkInt >= 26 && context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.embedded")) {
                            value = "embedded";
                        }
                        break;
                    }
                    // Any extractor kind other than 12, 13 or 14 reads the installer package. When
                    // the installer is unknown the value stays empty; otherwise the name is passed
                    // through FirebaseCommonRegistrar.a.
                    default: {
                        final String installerPackageName = context.getPackageManager()
                                .getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            value = FirebaseCommonRegistrar.a(installerPackageName);
                        }
                        break;
                    }
                }
                return new LibraryVersion(name, value);
            }
            default: {
                // Delegates to the wrapped component inside a trace section
                final Component component = (Component) payload;
                try {
                    Trace.beginSection(name);
                    return component.factory.create(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }
}
