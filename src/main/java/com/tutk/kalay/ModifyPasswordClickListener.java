/*
 * Opens a themed dialog asking for the device password: the modify_dev_password layout is inflated
 * into a dialog built from the builder, the OK button gets a listener holding the text field and
 * the dialog, and Cancel gets one holding the dialog.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.onf.R;

class ModifyPasswordClickListener implements View.OnClickListener {
    final ChannelViewActivity activity;

    ModifyPasswordClickListener(ChannelViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The more menu is hidden before the dialog opens.
        this.activity.moreMenuLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.HoloAlertDialog));
        AlertDialog dialog = builder.create();
        dialog.setIcon(android.R.drawable.ic_menu_more);
        // Outside touches cannot dismiss it; key presses go to ModifyPasswordKeyListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new ModifyPasswordKeyListener(this));
        LayoutInflater inflater = dialog.getLayoutInflater();
        // Inflated with no parent, then handed to setView before show so it becomes the dialog's
        // content.
        View dialogView = inflater.inflate(R.layout.modify_dev_password, null);
        dialog.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.txt_titiletip)).setText(this.activity.getText(R.string.txt_input_password));
        EditText passwordText = (EditText) dialogView.findViewById(R.id.edtText);
        Button okButton = (Button) dialogView.findViewById(R.id.btnOK);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        okButton.setOnClickListener(new ModifyPasswordOkListener(this, passwordText, dialog));
        cancelButton.setOnClickListener(new DismissClickListener(this, dialog));
        // Shown only after the content and both button listeners are in place.
        dialog.show();
    }
}
