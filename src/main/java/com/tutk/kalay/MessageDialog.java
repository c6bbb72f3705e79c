/*
 * The content is built in onCreate from the message and button text given to the constructor, so
 * the views exist only once the dialog is shown. The button's default listener only dismisses the
 * dialog.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.onf.R;

/**
 * A message with one button (btnSingle) that closes the dialog. Callers may set their own
 * listener on btnSingle after show().
 */
public class MessageDialog extends AlertDialog implements View.OnClickListener {

    private String message;
    private String buttonText;

    public MessageDialog(Context context, String message, String buttonText) {
        super(context);
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_dialog);
        ((TextView) findViewById(R.id.tvText)).setText(message);
        Button button = (Button) findViewById(R.id.btnSingle);
        button.setText(buttonText);
        // The dialog itself is the listener, so subclasses such as NotifyingMessageDialog override
        // onClick to add work after the close.
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
