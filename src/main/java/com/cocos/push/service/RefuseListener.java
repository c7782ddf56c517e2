package com.cocos.push.service;

import android.content.Context;
import android.content.DialogInterface;

/**
 * "Refuse" button of the open-URL dialog: closes it.
 */
class RefuseListener implements DialogInterface.OnClickListener {
	final Context context;

	RefuseListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
