/*
 * Stores the app's flags, counters and strings in SharedPreferences with MODE_MULTI_PROCESS, and
 * each setter writes through apply(). Getters return fixed defaults when nothing is stored. The
 * LastDays stamp also carries the -1 value that NotificationHelper writes after a reminder.
 */
package com.brileto.colorphonecallscreen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brileto.colorphonecallscreen.MyApplication;

/**
 * Each setting lives in its own preferences file, mostly named after its key. Most methods go
 * through the application instance; the channel and language pairs use the Context they are given.
 */
public class PrefsStore {
    public static void setOpenCallScreen(boolean open) {
        // apply() returns before the write reaches disk, but a read right after in the same
        // process already sees the new value in memory.
        SharedPreferences.Editor edit = MyApplication.getInstance().getSharedPreferences("isOpenCallScreen", Context.MODE_MULTI_PROCESS).edit();
        edit.putBoolean("isOpenCallScreen", open);
        edit.apply();
    }

    public static boolean isOpenCallScreen() {
        // Defaults to true, so the call screen is on until it is turned off.
        return MyApplication.getInstance().getSharedPreferences("isOpenCallScreen", Context.MODE_MULTI_PROCESS).getBoolean("isOpenCallScreen", true);
    }

    public static int getCloseCallScreenCount() {
        // Returns 0 until a count has been stored.
        return MyApplication.getInstance().getSharedPreferences("closeCallScreenCount", Context.MODE_MULTI_PROCESS).getInt("closeCallScreenCount", 0);
    }

    public static void setCloseCallScreenCount(int count) {
        SharedPreferences.Editor edit = MyApplication.getInstance().getSharedPreferences("closeCallScreenCount", Context.MODE_MULTI_PROCESS).edit();
        edit.putInt("closeCallScreenCount", count);
        edit.apply();
    }

    public static int getCloseLedFlashCount() {
        return MyApplication.getInstance().getSharedPreferences("closeLEDFlashCount", Context.MODE_MULTI_PROCESS).getInt("closeLEDFlashCount", 0);
    }

    public static void setCloseLedFlashCount(int count) {
        SharedPreferences.Editor edit = MyApplication.getInstance().getSharedPreferences("closeLEDFlashCount", Context.MODE_MULTI_PROCESS).edit();
        edit.putInt("closeLEDFlashCount", count);
        edit.apply();
    }

    public static void setNewCallEndFailed(boolean failed) {
        // The file name and the key differ here: the file is usenewcallendfailed and the key is
        // new_call_end_failed.
        SharedPreferences.Editor edit = MyApplication.getInstance().getSharedPreferences("usenewcallendfailed", Context.MODE_MULTI_PROCESS).edit();
        edit.putBoolean("new_call_end_failed", failed);
        edit.apply();
    }

    public static Boolean getNewCallEndFailed() {
        // Returns a boxed Boolean built from the primitive read, so it is never null.
        return MyApplication.getInstance().getSharedPreferences("usenewcallendfailed", Context.MODE_MULTI_PROCESS).getBoolean("new_call_end_failed", false);
    }

    public static void setUseNewCallEnd(boolean use) {
        SharedPreferences.Editor edit = MyApplication.getInstance().getSharedPreferences("usenewcallend", Context.MODE_MULTI_PROCESS).edit();
        edit.putBoolean("use_new_call_end", use);
        edit.apply();
    }

    public static boolean isUseNewCallEnd() {
        // Defaults to false until setUseNewCallEnd(true) is stored; its file is usenewcallend and
        // its key is use_new_call_end.
        return MyApplication.getInstance().getSharedPreferences("usenewcallend", Context.MODE_MULTI_PROCESS).getBoolean("use_new_call_end", false);
    }

    public static boolean isOpenLedFlash() {
        // Defaults to false, unlike the call screen flag.
        return MyApplication.getInstance().getSharedPreferences("isOpenLEDFlash", Context.MODE_MULTI_PROCESS).getBoolean("isOpenLEDFlash", false);
    }

    public static void setOpenLedFlash(boolean open) {
        SharedPreferences.Editor edit = MyApplication.getInstance().getSharedPreferences("isOpenLEDFlash", Context.MODE_MULTI_PROCESS).edit();
        edit.putBoolean("isOpenLEDFlash", open);
        edit.apply();
    }


    public static void setLastDays(long time) {
        // NotificationHelper compares this millisecond stamp with the current time and writes -1
        // after posting, which blocks reminders until a new time is set.
        SharedPreferences.Editor edit = MyApplication.getInstance().getSharedPreferences("LastDays", Context.MODE_MULTI_PROCESS).edit();
        edit.putLong("LastDays", time);
        edit.apply();
    }

    public static long getLastDays() {
        // Returns 0 when unset, so by the reminder's test a week has already passed and it fires
        // at once.
        return MyApplication.getInstance().getSharedPreferences("LastDays", Context.MODE_MULTI_PROCESS).getLong("LastDays", 0);
    }

    public static void setSaveLastVersion(String version) {
        SharedPreferences.Editor edit = MyApplication.getInstance().getSharedPreferences("SaveLastVersion", Context.MODE_MULTI_PROCESS).edit();
        edit.putString("SaveLastVersion", version);
        edit.apply();
    }

    public static void setChannelTip(Context context, String tip) {
        // Uses the given context rather than the application instance, and the same channel file
        // that getChannelTip reads.
        SharedPreferences.Editor edit = context.getSharedPreferences("channel", Context.MODE_MULTI_PROCESS).edit();
        edit.putString("channel_tip", tip);
        edit.apply();
    }

    public static String getChannelTip(Context context) {
        // Returns an empty string when no tip is stored.
        return context.getSharedPreferences("channel", Context.MODE_MULTI_PROCESS).getString("channel_tip", "");
    }

    public static void setLanguage(Context context, String language) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SWITCHL", Context.MODE_MULTI_PROCESS).edit();
        edit.putString("switchl", language);
        edit.apply();
    }

    public static String getLanguage(Context context) {
        // The fallback from AppUtils.getDefaultLanguage() is evaluated on every call, even when a
        // language is stored.
        return context.getSharedPreferences("SWITCHL", Context.MODE_MULTI_PROCESS).getString("switchl", AppUtils.getDefaultLanguage());
    }
}
