/*
 * Static helpers with no shared state. They cover locale switching and text direction, the package
 * version, a running-service check and the Android 12 foreground-start rule, store and settings
 * intents, phone-number formatting, the contact index letter and a file-name hash. Several of them
 * read MyApplication.getInstance() instead of taking a Context, so they work only after the
 * application's onCreate has set it.
 */
package com.brileto.colorphonecallscreen.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;

import com.brileto.colorphonecallscreen.MyApplication;
import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.service.MySer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class AppUtils {

    /**
     * Changes the configuration in place on the activity's resources. Views that are already
     * inflated are not reloaded by this call.
     */
    public static void applyLocale(Activity activity, String language) {
        Locale locale = new Locale(language);
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    // The device's language, used until the user picks another
    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isRtl(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // True for locales whose script runs right to left, such as Arabic or Hebrew.
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Gives the integer versionCode as text, for example "42", or an empty string if the package
     * lookup fails.
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean shouldStartCallService() {
        // True when no MySer is found among the running services.
        return !isServiceRunning(MyApplication.getInstance(), MySer.class.getName());
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // From Android 8 on, getRunningServices lists only the caller's own services. That is
            // enough here, since the class looked for belongs to this app.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                // Matching is by the fully qualified class name, so callers must pass
                // Class.getName(), not the simple name.
                if (className.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // From Android 12, an app targeting 31 or more may not start a foreground service from the
    // background unless it is exempt from battery optimisation.
    public static boolean isForegroundStartBlocked() {
        Context context = MyApplication.getInstance();
        // Either an older device or a lower target keeps the old rule, and then nothing is
        // blocked.
        if (Build.VERSION.SDK_INT < 31 || context.getApplicationInfo().targetSdkVersion < 31) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt, so the start is treated as blocked.
        return powerManager == null || !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void openStorePage(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // Records the install referrer once; "1.1" then marks the tip as applied.
    public static void applyChannelTip(Context context, String tip) {
        // Only the passed tip is logged. Whatever it is, the stored value is always the fixed
        // "1.1".
        Logger.logError("channel", "applied: " + tip);
        PrefsStore.setChannelTip(context, "1.1");
    }

    // Null when the country or the number cannot be worked out.
    public static String formatPhoneNumber(String number) {
        String country = CountryUtil.getCountryCode();
        if (country == null) {
            return null;
        }
        // formatNumber gives null when it cannot format the number for that country, so callers
        // must handle null on either path.
        return PhoneNumberUtils.formatNumber(number, country);
    }

    public static int[] getMarqueeFrames(Context context) {
        // The context is not used, and a new array is built on each call.
        return new int[]{R.drawable.marquee_1, R.drawable.marquee_2, R.drawable.marquee_3};
    }

    public static boolean hasFlash() {
        return MyApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static void requestOverlayPermission(Activity activity, int requestCode) {
        // The package URI opens the overlay setting for this app directly. The result comes back
        // to the activity's onActivityResult with requestCode.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    // The contact's index letter: "#" for anything that does not start with a Latin letter
    public static String toSortLetter(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        // Upper-casing in the English locale keeps 'i' as 'I' whatever the device locale is. For
        // example, "alice" gives "A", while "Émile" and "5550100" give "#".
        String letter = name.substring(0, 1).toUpperCase(Locale.ENGLISH);
        return letter.matches("[A-Z]") ? letter : "#";
    }

    // A one-way hash of the file name
    public static String hashName(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            // BigInteger with signum 1 reads the digest as a positive number, and %032x pads with
            // leading zeros, so the result is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback is the decimal String.hashCode, which is a different format and may
            // carry a minus sign.
            return String.valueOf(name.hashCode());
        }
    }
}
