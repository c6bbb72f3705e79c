/*
 * Confirmation dialog with a message and cancel and OK buttons whose labels come from the caller.
 * The constructor inflates the layout and sets it as the view. onCreate then sets the same layout
 * again as the content and wires both buttons to a DialogClickHandler. When the dialog is detached
 * from its window while notifyOnDetach is true, the listener's onCancel runs, so setListener must
 * be called before the dialog is shown and dismissed.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.onf.R;

public class OkCancelWarningDialog extends AlertDialog implements DialogInterface.OnClickListener {

		public interface WarningListener {
			void onCancel();

			void onConfirm();
		}

		WarningListener listener;
		Context context;
		/**
		 * Starts true, so every detach reports a cancel unless the flag is cleared beforehand.
		 */
		boolean notifyOnDetach = true;
		private View.OnClickListener buttonClickListener = new DialogClickHandler(
			this);
		String cancelText;
		String message;
		String okText;
		boolean cancelable;

		public OkCancelWarningDialog(Context context, String message, String cancelText, String okText, boolean cancelable) {
			super(context);
			this.context = context;
			this.message = message;
			this.cancelText = cancelText;
			this.okText = okText;
			this.cancelable = cancelable;

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.ok_cancel_warning_dialog, null);

			TextView tx = (TextView) view.findViewById(R.id.tvText);
			// With a null message the text view keeps the visibility given in the layout.
			if (message != null) {
				tx.setVisibility(View.VISIBLE);
				tx.setText(message);
			}

			Button cancel = (Button) view.findViewById(R.id.btnCancel);
			cancel.setOnClickListener(buttonClickListener);
			cancel.setText(this.cancelText);
			Button ok = (Button) view.findViewById(R.id.btnOK);
			ok.setOnClickListener(buttonClickListener);
			ok.setText(this.okText);

			// The cancelable flag controls only whether a touch outside closes the dialog.
			setCanceledOnTouchOutside(cancelable);

			setView(view);
		}

		public void onCancelPressed(DialogInterface dialog) {
			listener.onCancel();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Setting the content here replaces the view inflated in the constructor, so the text
			// and buttons of the new layout have to be set up again.
			setContentView(R.layout.ok_cancel_warning_dialog);

			TextView tx = (TextView) findViewById(R.id.tvText);
			if (message != null) {
				tx.setVisibility(View.VISIBLE);
				tx.setText(message);
			}

			Button cancel = (Button) findViewById(R.id.btnCancel);
			cancel.setOnClickListener(buttonClickListener);
			cancel.setText(this.cancelText);
			Button ok = (Button) findViewById(R.id.btnOK);
			ok.setOnClickListener(buttonClickListener);
			ok.setText(this.okText);

			setCanceledOnTouchOutside(cancelable);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			if (notifyOnDetach) {
				onCancelPressed(this);
			}
		}

		/**
		 * Both arguments are ignored; only the listener's onConfirm is called.
		 */
		public void onOkPressed(DialogInterface dialog, String data) {
			listener.onConfirm();
		}

		public void setListener(WarningListener listener) {
			this.listener = listener;
		}
	}
