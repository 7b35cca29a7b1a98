/*
 * Works out and creates the folder where a new app version's package is downloaded, reading an
 * optional override from the "basic" preferences file. openEditor and closeEditor open and commit
 * an editor on that same file.
 */
package com.jalnerio.dginfinite.db;

import java.io.File;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Basic app settings: where a new version's package is downloaded to.
 */
public class BasicSharedPref {

	private static final String NAME = "basic";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Context context;

	public BasicSharedPref(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void openEditor() {
		editor = sp.edit();
	}

	public void closeEditor() {
		if (editor != null) {
			editor.commit();
		}
	}

	/** The download folder, ending with "/"; made when missing. */
	public String getNewVersionDownloadPathDictory() {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// files folder is used instead; either way the default becomes that folder plus
		// "download/", e.g. ".../files" gives ".../files/download/".
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// A stored "downloadPath" value takes priority over the default.
		String path = sp.getString("downloadPath", new File(dir, "download").getAbsolutePath() + "/");
		new File(path).mkdirs();
		return path;
	}
}
