package com.solrivo.videodownloaderforfacebook.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

/**
 * On an uncaught exception: logs it, starts the given activity afresh in a new task and ends the
 * process.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity activity;
	private final Class<?> restartClass;

	public MyExceptionHandler(Activity activity, Class<?> restartClass) {
		this.activity = activity;
		this.restartClass = restartClass;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		Log.e("MyExceptionHandler", "Uncaught exception in " + thread.getName(), exception);
		Intent intent = new Intent(activity, restartClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		Process.killProcess(Process.myPid());
	}
}
