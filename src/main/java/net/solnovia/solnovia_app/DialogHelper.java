package net.solnovia.solnovia_app;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {

	/** An indeterminate spinner the user cannot cancel; the caller shows and dismisses it. */
	public static ProgressDialog createProgressDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
