/*
 * Turns crash reporting through ErrorReporter on or off from a boolean in the app's default shared
 * preferences, and builds time-named crash log file paths on external storage. onCreate reads the
 * flag, defaulting to enabled, and registers this object as a listener. A later write by
 * setCrashReportEnable then reaches onSharedPreferenceChanged, which initializes or disables the
 * reporter. Both lazily made singletons share one static Context, and the preference and
 * package-name lookups read it. A context must therefore have been passed to getInstance(Context)
 * before those methods run.
 */
package com.jalnerio.dginfinite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalnerio.dginfinite.utils.ErrorReporter;
import com.jalnerio.dginfinite.utils.TimeUtil;

import java.io.File;

public final class CrashApplication implements SharedPreferences.OnSharedPreferenceChangeListener {
  protected static final String LOG_TAG = "ACRA";

  private static CrashApplication sInstanceHasContext = null;
  private static CrashApplication sInstanceNoContext = null;
  public static final String PREF_ENABLE_ACRA = "acra.enable";

  private static Context mContext;

  /**
   * Builds the context-holding instance only once, but every call replaces the shared static
   * context, so the most recent caller's context is the one later lookups use.
   */
  public static CrashApplication getInstance(Context context) {
    if (sInstanceHasContext == null) {
      sInstanceHasContext = new CrashApplication(context);
    }
    mContext = context;
    return sInstanceHasContext;
  }

  /**
   * A separate instance from the context-taking one; it only gets a context if
   * getInstance(Context) has been called.
   */
  public static CrashApplication getInstance() {
    if (sInstanceNoContext == null) {
      sInstanceNoContext = new CrashApplication();
    }
    return sInstanceNoContext;
  }

  private CrashApplication() {
  }

  private CrashApplication(Context context) {
    mContext = context;
  }

  public Bundle getCrashResources() {
    Bundle result = new Bundle();
    return result;
  }

  public void onCreate() {
    final SharedPreferences prefs = getACRASharedPreferences();
    // This registration is the only path by which later changes to the flag reach
    // onSharedPreferenceChanged.
    prefs.registerOnSharedPreferenceChangeListener(this);

    boolean enableAcra;
    try {
      enableAcra = prefs.getBoolean(PREF_ENABLE_ACRA, isCrashReportEnableByDefault());
    }
    catch(final Exception e) {
      // getBoolean throws if a non-boolean value is stored under the key, so a bad value counts as
      // enabled rather than failing startup.
      enableAcra = true;
    }
    if (enableAcra) {
      initAcra();
    }
    else {
      Log.d(LOG_TAG, "ACRA is disabled for "  + mContext.getPackageName() + ".");
    }
  }

  private void initAcra(){
    Log.d(LOG_TAG, "ACRA is enabled for " + mContext.getPackageName() + ",intializing...");

    final ErrorReporter errorReporter = ErrorReporter.getInstance();
    errorReporter.init(mContext);

  }


  /**
   * Creates the log directory if it is absent and returns only a path; the file is named from the
   * current local time string plus ".txt" and is not created here.
   */
  public static File getCrashReportFile() {
    File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/gotye.cache/log/");
    if (!f.exists()) {
      f.mkdirs();
    }
    return new File(f.getAbsoluteFile() + "/" + TimeUtil.currentLocalTimeString()+".txt");
  }


  public void onRestart() {}

  public void onCrashed(Thread t, Throwable e) {}

  @Override
  public void onSharedPreferenceChanged(
      SharedPreferences sharedPreferences, String key) {
    // The default preference file is shared with the rest of the app, so changes to any other key
    // are ignored.
    if (PREF_ENABLE_ACRA.equals(key)) {
      Boolean enableAcra;
      try {
        enableAcra = sharedPreferences.getBoolean(key, isCrashReportEnableByDefault());
      }
      catch(final Exception e) {
        enableAcra = true;
      }
      if (enableAcra) {
        // Enable ACRA sending
        initAcra();
      }
      else {

        // Disable ACRA
        ErrorReporter.getInstance().disable();
      }
    }
  }

  public void setCrashReportEnable(final boolean enable) {
    final SharedPreferences prefs = getACRASharedPreferences();
    final SharedPreferences.Editor editor =  prefs.edit();
    editor.putBoolean(PREF_ENABLE_ACRA, enable);
    // commit writes synchronously; if onCreate has registered the listener, this write re-enters
    // onSharedPreferenceChanged, which applies the new state.
    editor.commit();
  }

  public SharedPreferences getACRASharedPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(mContext);
  }

  public boolean isCrashReportEnableByDefault(){
    return true;
  }

  // Crash res keys
  public static final String RES_BUTTON_CANCEL = "RES_BUTTON_CANCEL";
  public static final String RES_BUTTON_REPORT = "RES_BUTTON_REPORT";
  public static final String RES_BUTTON_RESTART = "RES_BUTTON_RESTART";
  public static final String RES_DIALOG_ICON = "RES_DIALOG_ICON";
  public static final String RES_DIALOG_TEXT = "RES_DIALOG_TEXT";
  public static final String RES_DIALOG_TITLE = "RES_DIALOG_TITLE";
  public static final String RES_EMAIL_SUBJECT = "RES_EMAIL_SUBJECT";
  public static final String RES_EMAIL_TEXT = "RES_EMAIL_TEXT";
}
