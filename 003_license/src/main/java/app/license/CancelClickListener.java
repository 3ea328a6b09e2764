/*
 * Dialog button handler that keeps the context it was built with and, on any button click, passes
 * it to ContextHelper.reset.
 */
package app.license;

import android.content.Context;
import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final Context context;

    CancelClickListener(Context ctx) {
        context = ctx;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
            final int which) {
        ContextHelper.reset(context);
    }
}
