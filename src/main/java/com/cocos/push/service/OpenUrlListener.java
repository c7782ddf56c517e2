/*
 * Starts a view intent for the stored URL from the given context, then dismisses the dialog.
 */
package com.cocos.push.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Open" button of the open-URL dialog: views the URL.
 */
class OpenUrlListener implements DialogInterface.OnClickListener {
	final Context context;
	final String url;

	OpenUrlListener(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-activity context without NEW_TASK throws.
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(viewIntent);
		dialog.dismiss();
	}
}
