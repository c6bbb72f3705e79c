/*
 * Click listener that dismisses the alert dialog it was built with when the view it is attached to
 * is clicked.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener
{
	final EventListActivity activity;
	final AlertDialog dialog;
	
	DialogDismissListener(EventListActivity activity, AlertDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public void onClick(View view)
	{
		dialog.dismiss();
	}
	
}
