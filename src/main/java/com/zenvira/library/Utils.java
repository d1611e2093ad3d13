package com.zenvira.library;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class Utils {

	/**
	 * Decodes a url using UTF-8
	 * @param url string to decode
	 * @return the decoded string, or the input if decoding fails
	 */
	public static String urlDecode(String url) {
		try {
			// Decoding also turns '+' into a space; on a malformed escape the input comes back
			// unchanged.
			return URLDecoder.decode(url, "UTF-8");
		}
		catch(Exception e) {
			Logger.logError("Utils", "Failed to decode: " + url + ": " + e.getMessage());
		}
		return url;
	}
	
	/**
	 * Returns a device id: the Android ID, else the hardware serial,
	 * else a random UUID.
	 * @return the device id
	 */
	public static String getDeviceId(Context context) {
		try {
			// Android ID is preferred; the serial is the next fallback.
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			if(android_id != null && android_id.length() > 0) return android_id;
			
			String serial = Build.SERIAL;
			if(serial != null && serial.length() > 0) return serial;
		}
		catch(Exception e) {
			Logger.logError("Utils", "Error fetching device id: " + e.getMessage());
		}
		// The random fallback differs on every call, so callers needing a stable id must store it.
		return UUID.randomUUID().toString().toUpperCase();
	}
	
	/**
	 * Displays an error dialog with Ok button requiring user to explicitly
	 * dismiss the dialog
	 * @param context
	 * @param title
	 * @param message
	 */
	public static void showErrorDialog(Context context, String title, String message) {
		
		// Nulls are replaced so the log messages below never print "null".
		if(title == null) title = "";
		if(message == null) message = "";
		
		try {
			if(context == null) {
				Logger.logError("Utils", "Failed to display alert for error with Title: " + title + " Message: " + message + " Reason: null context.");
				return;
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle(title);
			dialog.setMessage(message);
			// A null click listener just dismisses the dialog.
			dialog.setPositiveButton(StringResources.okButton, null);
			dialog.create().show();
		}
		catch(Exception e) {
			Logger.logError("Utils", "Failed to display alert for error with Title: " + title + " Message: " + message + " Reason: " + e.getMessage());
		}
	}
	

	/**
	 * Shows a toast message dismissed automatically after a period of time
	 * @param context
	 * @param message
	 */
	public static void showLongToast(Context context, String message) {
		// A null context is ignored silently, unlike showErrorDialog, which logs it.
		if(context == null) return;
		try {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		catch(Exception e) {
			Logger.logError("Utils", "Failed to show toast: " + e.getMessage());
		}
	}

	/**
	 * Shows a short toast message
	 * @param context
	 * @param message
	 */
	public static void showShortToast(Context context, String message) {
		if(context == null) return;
		try {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		catch(Exception e) {
			Logger.logError("Utils", "Failed to show toast: " + e.getMessage());
		}
	}
	
}
