/*
 * Typed access to the app's default SharedPreferences for a few settings: an hour count, a delete
 * count, a country code, a flag, a list of blocked strings stored as a JSON array, and a
 * once-a-day time gate. One editor is created in the constructor and reused. Each write commits
 * synchronously, so the new value can be read as soon as the call returns.
 */
package com.solrivo.videodownloaderforfacebook.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalDB {

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    public LocalDB(Context context) {
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.mEditor = this.mPrefs.edit();
    }

    /**
     * Integer.valueOf throws NumberFormatException on non-numeric text, so "6" stores 6 while
     * "six" stores nothing.
     */
    public void setCommunityLast(String countdown) {
        this.mEditor.putInt("communityLast", Integer.valueOf(countdown)).commit();
    }

    public int getCommunityLast() {
        // Defaults to 3 when unset. DeleteTempImage uses this as the age in hours after which
        // cached thumbnails are removed.
        return this.mPrefs.getInt("communityLast", 3);
    }

    public void setDeleteCount(String countdown) {
        this.mEditor.putInt("deleteCount", Integer.valueOf(countdown)).commit();
    }

    public int getDeleteCount() {
        return this.mPrefs.getInt("deleteCount", 2);
    }

    public void setCountryCode(String code) {
        this.mEditor.putString("countryCode", code).commit();
    }

    public String getCountryCode() {
        return this.mPrefs.getString("countryCode", "");
    }

    public ArrayList<String> getBlocked() {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            // If the stored value is unset or cannot be parsed, the parse fails, the exception is
            // caught and an empty list is returned.
            JSONArray jsonArray = new JSONArray(this.mPrefs.getString("blocked", ""));
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
        }
        return arrayList;
    }

    public boolean isLastVideos() {
        return this.mPrefs.getBoolean("lastVideos", false);
    }

    public void clearBlocked() {
        this.mEditor.putString("blocked", "").commit();
    }

    public void setLastVideos(boolean isLast) {
        this.mEditor.putBoolean("lastVideos", isLast).commit();
    }

    /**
     * Appends rather than replaces. It reads the current list, adds the entry even if it is
     * already there, and rewrites the whole array, so ["a"] plus "b" becomes ["a","b"].
     */
    public void setBlocked(String blocked) {
        ArrayList<String> currentBlocked = getBlocked();
        currentBlocked.add(blocked);
        this.mEditor.putString("blocked", new JSONArray(currentBlocked).toString()).commit();
    }

    /**
     * A once-a-day gate in epoch seconds. A call after the stored deadline returns true and sets a
     * new deadline one day ahead. For example, a call at 1000 stores 87400, and calls before then
     * return false. Nothing stored means a deadline of 0, so the first call passes.
     */
    public boolean isMinutesGone() {
        if (getCurrentTime() > this.mPrefs.getLong("lastReq", 0)) {
            this.mEditor.putLong("lastReq", getCurrentTime() + TimeUnit.DAYS.toSeconds(1)).commit();
            return true;
        }
        return false;
    }

    private long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
