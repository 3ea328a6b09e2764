/*
 * Helpers for theming and small utilities: reading theme attributes as TypedValues, colors or
 * booleans, color arithmetic, font weight and outline handling that depends on the API level,
 * split APK naming, a blocking wait on a task, and a lenient "%s" formatter. resolveColor and
 * resolveBoolean both go through resolveThemeAttribute and fall back to a default.
 * resolveViewColor goes through resolveAttributeOrThrow, which uses the same resolver but throws
 * when the attribute is missing. The object keeps no state of its own; isColorLight only writes
 * into the array it gets from ColorUtils.a.
 */
package app.theme

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.core.content.k_2
import androidx.core.graphics.ColorUtils
import androidx.core.view.j0_2
import androidx.emoji2.text.s_2
import androidx.work.o_2
import callbacks.IndexedCallback
import listeners.TaskListenerHolder
import runtime.MathHelpers
import services.SharedInstance
import sync.TaskAwaiter
import tasks.ExecutorHolder
import tasks.ExecutorRunnable
import tasks.FailureListener
import tasks.SuccessListener
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.logging.Level
import java.util.logging.Logger

object ThemeUtils {
    @JvmField
    val workCallback = o_2(1)

    @JvmField
    val indexedCallback = IndexedCallback(2)

    /**
     * Strips an optional "_<digits>" suffix together with ".apk", then rewrites dashes, so
     * "feature-en.apk" becomes "feature.config.en" and "feature-master.apk" becomes "feature". The
     * "base-" replacement runs before the general dash rewrite, so a base split yields
     * "config.<x>" and not "base.config.<x>". A name that does not end in ".apk" throws
     * IllegalArgumentException.
     */
    @JvmStatic
    fun splitNameFromFile(file: File): String {
        val filename = file.name
        if (!filename.endsWith(".apk")) {
            throw IllegalArgumentException("Non-apk found in splits directory.")
        }
        return filename
            .replaceFirst("(_\\d+)?\\.apk".toRegex(), "")
            .replace("base-", "config.")
            .replace("-", ".config.")
            .replace(".config.master", "")
            .replace("config.master", "")
    }

    /**
     * On both paths the outcome is the same: the method returns task.f(), or throws
     * ExecutionException carrying task.e() when task.h() is false. A null task throws
     * NullPointerException.
     */
    @JvmStatic
    @Throws(InterruptedException::class, ExecutionException::class)
    fun awaitResult(task: s_2?): Any? {
        if (task == null) {
            throw NullPointerException("Task must not be null")
        }
        // The flag is read while holding task.b's monitor. When it is true, no listeners are
        // registered and the call returns or throws at once.
        val complete = synchronized(task.b) { task.a }
        if (complete) {
            if (!task.h()) {
                throw ExecutionException(task.e())
            }
            return task.f()
        }
        // Block until either the success or the failure listener releases the latch
        val awaiter = TaskAwaiter()
        // A single TaskAwaiter is registered twice through the shared executor, once as a
        // SuccessListener and once as a FailureListener, with task.c() called after each add.
        // Either listener can therefore release the one latch.
        val executor = ExecutorHolder.executor
        (task.c as TaskListenerHolder).add(ExecutorRunnable(executor as Executor, awaiter as SuccessListener))
        task.c()
        (task.c as TaskListenerHolder).add(ExecutorRunnable(executor as Executor, awaiter as FailureListener))
        task.c()
        (awaiter.latch as CountDownLatch).await()
        if (!task.h()) {
            throw ExecutionException(task.e())
        }
        return task.f()
    }

    /**
     * Multiplies the color's own alpha by alpha/255 using integer division. For example, alpha 128
     * and argument 128 give 128*128/255 = 64, which is passed to ColorUtils.d.
     */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int {
        val originalAlpha = Color.alpha(color)
        val newAlpha = originalAlpha * alpha / 255
        return ColorUtils.d(color, newAlpha)
    }

    /**
     * The upper bound is fixed, so clamp(5, 10) gives 10 and clamp(2000000000, 0) gives
     * 1073741823. A min above that bound throws before any clamping happens.
     */
    @JvmStatic
    fun clamp(value: Int, min: Int): Int {
        if (min > 1073741823) {
            throw IllegalArgumentException(
                "min (" + Integer.valueOf(min).toString() + ") must be less than or equal to max (" + Integer.valueOf(1073741823).toString() + ')'
            )
        }
        return Math.min(Math.max(value, min), 1073741823)
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

    /**
     * The identity test makes two nulls equal. Otherwise a null receiver gives false, and a
     * non-null receiver defers to its equals.
     */
    @JvmStatic
    infix fun Any?.equalsNullable(other: Any?): Boolean = this === other || this != null && this == other

    @JvmStatic
    val defaultInstance: SharedInstance
        get() = SharedInstance.getInstance()

    /**
     * An unresolved attribute yields defaultColor. A value with a resource id is loaded through
     * k_2.getColor, and one without a resource id uses its inline data.
     */
    @JvmStatic
    fun Context.resolveColor(attrId: Int, defaultColor: Int): Int {
        val typedValue = resolveThemeAttribute(attrId)
        val color = typedValue?.let {
            if (it.resourceId != 0) {
                k_2.getColor(this, it.resourceId)
            } else {
                it.data
            }
        }
        return color ?: defaultColor
    }

    /**
     * Follows the same color rules as resolveColor, but a missing attribute throws, with the
     * view's canonical class name in the message.
     */
    @JvmStatic
    fun View.resolveViewColor(attrId: Int): Int {
        val typedValue = context.resolveAttributeOrThrow(attrId, javaClass.canonicalName)
        val color = if (typedValue.resourceId != 0) {
            k_2.getColor(context, typedValue.resourceId)
        } else {
            typedValue.data
        }
        return color
    }

    /**
     * A ColorStateListDrawable is recognized only from API 29. Any other drawable type gives null.
     */
    @JvmStatic
    val Drawable.colorStateListCompat: ColorStateList?
        get() = when {
            this is ColorDrawable -> ColorStateList.valueOf(color)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this is ColorStateListDrawable -> colorStateList
            else -> null
        }

    /**
     * Tests whether the luminance Y (on a 0 to 100 scale) exceeds 50, using sRGB channels
     * linearized by the piecewise curve; X and Z are computed but never read. Alpha is ignored,
     * except that Color.TRANSPARENT returns false. White gives Y = 100 and true. Mid grey 0x808080
     * linearizes to about 0.216 per channel, giving Y of about 21.6 and false.
     */
    @JvmStatic
    fun isColorLight(backgroundColor: Int): Boolean {
        if (backgroundColor == android.graphics.Color.TRANSPARENT) {
            return false
        }
        // The array is created and stored on first use. A stored array whose length is not three
        // makes the size check below throw.
        val threadLocalDoubleArray = ColorUtils.a.get() ?: DoubleArray(3).also {
            ColorUtils.a.set(it)
        }
        val red = android.graphics.Color.red(backgroundColor)
        val green = android.graphics.Color.green(backgroundColor)
        val blue = android.graphics.Color.blue(backgroundColor)
        if (threadLocalDoubleArray.size != 3) {
            throw IllegalArgumentException("outXyz must have a length of 3.")
        }
        val r = red / 255.0
        val r1 = if (r < 0.04045) r / 12.92 else Math.pow((r + 0.055) / 1.055, 2.4)
        val g = green / 255.0
        val g1 = if (g < 0.04045) g / 12.92 else Math.pow((g + 0.055) / 1.055, 2.4)
        val b = blue / 255.0
        val b1 = if (b < 0.04045) b / 12.92 else Math.pow((b + 0.055) / 1.055, 2.4)
        threadLocalDoubleArray[0] = (0.4124 * r1 + 0.3576 * g1 + 0.1805 * b1) * 100.0
        threadLocalDoubleArray[1] = (0.2126 * r1 + 0.7152 * g1 + 0.0722 * b1) * 100.0
        threadLocalDoubleArray[2] = (0.0193 * r1 + 0.1192 * g1 + 0.9505 * b1) * 100.0
        return threadLocalDoubleArray[1] / 100.0 > 0.5
    }

    @JvmStatic
    fun View.isLayoutRtl(): Boolean = j0_2.d(this) == 1

    /**
     * Scales color2's own alpha by ratio and rounds it, then passes color2 with that alpha,
     * together with color1, to ColorUtils.b. An opaque color2 with ratio 0.4 gets alpha
     * round(102.0) = 102.
     */
    @JvmStatic
    fun blend(color1: Int, color2: Int, ratio: Float): Int {
        val intRatio = android.graphics.Color.alpha(color2)
        val blendedColor = ColorUtils.b(ColorUtils.d(color2, Math.round(intRatio * ratio)), color1)
        return blendedColor
    }

    /**
     * Fills each "%s" with the next argument. Leftover placeholders stay as literal text, and
     * unused arguments are appended in brackets: ("%s and %s", 1) gives "1 and %s", and ("x=%s",
     * 1, 2, 3) gives "x=1 [2, 3]".
     */
    @JvmStatic
    fun lenientFormat(template: String, vararg args: Any?): String {
        @Suppress("UNCHECKED_CAST")
        val templateArgs = args as Array<Any?>
        // Arguments are stringified in place before formatting. Null becomes "null". A toString
        // that throws an Exception becomes "<Class@hexIdentityHash threw ExceptionClass>" after a
        // WARNING is logged.
        for (i in templateArgs.indices) {
            templateArgs[i] = try {
                templateArgs[i]?.toString() ?: "null"
            } catch (e: Exception) {
                val originalToString =
                    templateArgs[i]?.javaClass?.name + '@' + Integer.toHexString(System.identityHashCode(templateArgs[i]))
                Logger.getLogger("com.google.common.base.Strings").log(
                    Level.WARNING,
                    if (originalToString.isNotEmpty()) "Exception during lenientFormat for $originalToString" else "Exception during lenientFormat for ",
                    e
                )
                "<$originalToString threw ${e.javaClass.name}>"
            }
        }
        val length = template.length + templateArgs.size * 16
        val builder = StringBuilder(length)
        var templateStart = 0
        var i = 0
        while (i < templateArgs.size) {
            val placeholderStart = template.indexOf("%s", templateStart)
            if (placeholderStart == -1) {
                break
            }
            builder.append(template, templateStart, placeholderStart)
            builder.append(templateArgs[i])
            templateStart = placeholderStart + 2
            i++
        }
        builder.append(template, templateStart, template.length)
        if (i < templateArgs.size) {
            builder.append(" [")
            builder.append(templateArgs[i++])
            for (j in i until templateArgs.size) {
                builder.append(", ")
                builder.append(templateArgs[j])
            }
            builder.append(']')
        }
        return builder.toString()
    }

    /**
     * Applies only from API 31, only when fontWeightAdjustment is neither Int.MAX_VALUE nor 0, and
     * only with a non-null typeface. The base weight plus the adjustment goes to MathHelpers.clamp
     * with bounds 1 and 1000, and italic is kept; for example, weight 400 with +300 gives 700. In
     * every other case the method returns null, not the input typeface.
     */
    @JvmStatic
    fun applyFontWeightAdjustment(configuration: Configuration, typeface: Typeface?): Typeface? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            configuration.fontWeightAdjustment != Int.MAX_VALUE &&
            configuration.fontWeightAdjustment != 0 &&
            typeface != null
        ) {
            val baseWeight = typeface.weight
            val adjustedWeight = MathHelpers.clamp(
                configuration.fontWeightAdjustment + baseWeight,
                1,
                1000
            )
            return Typeface.create(typeface, adjustedWeight, typeface.isItalic)
        }
        return null
    }

    /**
     * Any code not listed returns the supplied mode unchanged, and that mode may be null.
     */
    @JvmStatic
    fun toPorterDuffMode(modeId: Int, mode: PorterDuff.Mode?): PorterDuff.Mode? {
        return when (modeId) {
            3 -> PorterDuff.Mode.SRC_OVER
            5 -> PorterDuff.Mode.SRC_IN
            9 -> PorterDuff.Mode.SRC_ATOP
            14 -> PorterDuff.Mode.MULTIPLY
            15 -> PorterDuff.Mode.SCREEN
            16 -> PorterDuff.Mode.ADD
            else -> mode
        }
    }

    /**
     * References are resolved, so the value returned is the final one. The result is null when the
     * theme lacks the attribute.
     */
    @JvmStatic
    fun Context.resolveThemeAttribute(@AttrRes attrRes: Int): TypedValue? {
        val typedValue = TypedValue()
        return if (theme.resolveAttribute(attrRes, typedValue, true)) {
            typedValue
        } else {
            null
        }
    }

    /**
     * Only a boolean-typed value is read, and non-zero data means true. Any other type falls back
     * to defaultValue.
     */
    @JvmStatic
    fun Context.resolveBoolean(@AttrRes attrRes: Int, defaultValue: Boolean): Boolean {
        val typedValue = resolveThemeAttribute(attrRes)
        return if (
            typedValue != null &&
            typedValue.type == TypedValue.TYPE_INT_BOOLEAN
        ) {
            typedValue.data != 0
        } else {
            defaultValue
        }
    }

    @JvmStatic
    fun Context.resolveAttributeOrThrow(@AttrRes attrRes: Int, libraryTag: String?): TypedValue {
        val typedValue = resolveThemeAttribute(attrRes)
            ?: throw IllegalArgumentException(
                String.format(
                    "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    libraryTag,
                    resources.getResourceName(attrRes)
                )
            )
        return typedValue
    }

    /**
     * Below API 29, setConvexPath is called only for a path that reports itself convex. Otherwise
     * the outline is left untouched.
     */
    @JvmStatic
    fun Outline.setOutlinePath(path: Path) {
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.R) {
            setPath(path)
        } else if (sdk >= Build.VERSION_CODES.Q) {
            try {
                setConvexPath(path)
            } catch (exception: IllegalArgumentException) {
                // Non-convex paths are left unset on this version
            }
        } else if (path.isConvex) {
            setConvexPath(path)
        }
    }
}
