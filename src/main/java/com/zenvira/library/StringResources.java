package com.zenvira.library;

import com.zenvira.game.R;

/**
 * The app's string resource ids that the library's dialogs and toasts show.
 */
public final class StringResources {
	/**
	 * These ids come from the game's R, so each string must exist in the game's resources or this
	 * class does not compile.
	 */
	public static final int okButton = R.string.ok_button;
	public static final int cancelButton = R.string.cancel_button;
	public static final int selectButton = R.string.select_button;
	public static final int resetButton = R.string.reset_button;
	public static final int permissionTitle = R.string.permission_title;
	public static final int permissionMessage = R.string.permission_message;
	public static final int externalMediaTitle = R.string.external_media_title;
	// A format with one %s for the current location.
	public static final int externalMediaMessage = R.string.external_media_message;
	public static final int externalMediaInvalid = R.string.external_media_invalid;
	public static final int externalMediaError = R.string.external_media_error;
	public static final int externalMediaChanged = R.string.external_media_changed;

	/**
	 * Holds constants only and is never instantiated.
	 */
	private StringResources() {
	}
}
