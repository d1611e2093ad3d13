package com.zenvira.game;

import android.os.Bundle;

import com.zenvira.max.MaxAdActivity;

import app.google.GooglePlatformHelper;

/**
 * The launcher activity. Its simple name is the app_name string, which the notification receiver
 * and the media notification use to open it.
 */
public class Game extends MaxAdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: the helper made below reads mParams.
		super.onCreate(savedInstanceState);
		// The params are parsed by now, so the helper sees the defines that turn its parts on.
		mPlatformHelper = new GooglePlatformHelper(this, mParams);
		// Called on the helper just made. The base helper's initFirebase does nothing.
		mPlatformHelper.initFirebase(this);
	}
}
