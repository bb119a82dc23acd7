/*
 * Works out an upper-case ISO country code for the device by trying the SIM, then the default
 * locale, then the network. It returns null when all three are empty or anything throws.
 */
package com.brileto.colorphonecallscreen.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brileto.colorphonecallscreen.MyApplication;

import java.util.Locale;

public class CountryUtil {
    // SIM country first, then the default locale, then the network country
    public static String getCountryCode() {
        try {
            // SIM codes come back upper-cased, for example "us" becomes "US"; any failure inside
            // getSimCountry yields "", so the next source is tried.
            String country = getSimCountry(MyApplication.getInstance());
            if (Logger.debug) {
                Logger.logError("country", "countryISO=" + country);
            }
            if (country == null || "".equals(country)) {
                Locale locale = Locale.getDefault();
                if (Logger.debug) {
                    Logger.logError("country", "locale1=" + locale.toString());
                }
                country = locale.getCountry();
                if (Logger.debug) {
                    Logger.logError("country", "country=" + country);
                }
                if (country == null || "".equals(country)) {
                    country = getNetworkCountry(MyApplication.getInstance());
                    if (country == null || "".equals(country)) {
                        // Null here means no source gave a country, and callers must handle that.
                        return null;
                    }
                }
            }
            return country;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" rather than null when there is no TelephonyManager or the call fails, so the
     * caller's empty check covers both cases.
     */
    private static String getSimCountry(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return telephonyManager.getSimCountryIso().toUpperCase();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Has no try block of its own; an exception here reaches the catch in getCountryCode, which
     * returns null.
     */
    private static String getNetworkCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getNetworkCountryIso().toUpperCase();
        }
        return "";
    }
}
