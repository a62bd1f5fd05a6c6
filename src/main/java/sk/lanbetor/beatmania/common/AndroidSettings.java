package sk.lanbetor.beatmania.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.beatmap.GameHost;

/**
 * The platform's settings in Android's shared preferences, so they can be read before libGDX
 * starts. Saved values are kept in memory until flush.
 */
public class AndroidSettings implements GameHost.Settings {
	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;

	public AndroidSettings(Context context) {
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	@Override
	public boolean usesInternalStorage() {
		return preferences.getBoolean("usesInternalStorage", false);
	}

	@Override
	public boolean isAutoSelect() {
		return preferences.getBoolean("autoSelect", false);
	}

	@Override
	public void saveSetting(String key, Object value) {
		editor.putString(key, String.valueOf(value));
	}

	@Override
	public void flush() {
		editor.apply();
	}
}
