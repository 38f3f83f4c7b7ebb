/*
 * Shows the preferences from R.xml.prefs and adds two behaviours: three list-style values are
 * stored as ints rather than strings, and the wallpaper entry opens an image picker whose result
 * is copied into the app's files, with that path saved under wallpaperFile in the
 * zaldavan.testswipe preferences.
 */
package zaldavan.testswipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The settings: each value that the lock screen reads, under its key and of its type.
 */
public class prefs extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);

		// The lock screen reads the colours and the tile alpha with getInt.
		Preference.OnPreferenceChangeListener saveInt = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Parses the chosen string value and writes it as an int under the preference's
				// own key, with commit so it is on disk before the lock screen can be opened.
				preference.getSharedPreferences().edit()
						.putInt(preference.getKey(), Integer.parseInt((String) newValue)).commit();
				return true;
			}
		};
		findPreference("text_colorkey").setOnPreferenceChangeListener(saveInt);
		findPreference("calendar_colorkey").setOnPreferenceChangeListener(saveInt);
		findPreference("tileAlpha").setOnPreferenceChangeListener(saveInt);

		findPreference("wallpaper").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the previous wallpaper path as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A copy in the app's own files, which MyFragment decodes by its path.
		File wallpaper = new File(getFilesDir(), "wallpaper");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(wallpaper);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop; each pass writes only
			// the n bytes just read.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// On a failed copy wallpaperFile is left unchanged.
			return;
		}
		getSharedPreferences("zaldavan.testswipe", Context.MODE_PRIVATE).edit()
				.putString("wallpaperFile", wallpaper.getPath()).commit();
	}
}
