/*
 * A lazily created singleton that, once init runs, becomes the default uncaught exception handler
 * and remembers the handler it replaced. On a crash it writes the stack trace to the report file,
 * then hands the crash to that earlier handler so normal crash handling still happens. disable
 * puts the earlier handler back.
 */
package com.jalnerio.dginfinite.utils;

import java.io.FileWriter;
import java.io.PrintWriter;

import android.content.Context;
import android.util.Log;

import com.jalnerio.dginfinite.CrashApplication;

/**
 * Crash reporter: while enabled, an uncaught exception is written to the crash report file of
 * CrashApplication before the previous handler runs.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static ErrorReporter instance;
	private Thread.UncaughtExceptionHandler previous;
	private boolean enabled;

	public static synchronized ErrorReporter getInstance() {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}

	public void init(Context context) {
		// Without this guard a second init would store this object as previous, and a crash would
		// then call itself over and over.
		if (!enabled) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
			enabled = true;
		}
	}

	public void disable() {
		if (enabled) {
			Thread.setDefaultUncaughtExceptionHandler(previous);
			enabled = false;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// FileWriter opens without append, so each crash replaces the previous report.
			PrintWriter out = new PrintWriter(new FileWriter(CrashApplication.getCrashReportFile()));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e("ErrorReporter", "crash report not written", e);
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
