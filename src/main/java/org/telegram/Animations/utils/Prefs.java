/*
 * Thin wrapper over the private "animations" SharedPreferences for reading and writing booleans.
 * Writing needs with(context, true): only then is an editor created, and save only stages values
 * until apply writes them asynchronously.
 */
package org.telegram.Animations.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static final String PREFS_NAME = "animations";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private Prefs(Context context, boolean isEditing) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (isEditing) {
            editor = prefs.edit();
        }
    }

    public static Prefs with(Context context) {
        return new Prefs(context, false);
    }

    public static Prefs with(Context context, boolean isEditing) {
        return new Prefs(context, isEditing);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Requires an instance from with(context, true), since otherwise editor is null.
     */
    public void save(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void apply() {
        editor.apply();
    }
}
