/*
 * Dialog showing a progress bar and a message from progress_dialog_layout; both views are looked
 * up once in the constructor, and createAndShow builds, configures and shows one in a single call.
 */
package com.mx.garralia.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mx.garralia.R;

public class MxProgressDialog extends Dialog {

    private CharSequence message;
    private android.widget.ProgressBar progressBar;
    private Context context;
    private TextView messageView;

    public MxProgressDialog(Context context) {
        this(context, (byte) 0);
    }

    private MxProgressDialog(Context context, byte dummy) {
        super(context, R.style.MxProgressDialog);
        this.context = context;
        
        setContentView(R.layout.progress_dialog_layout);
        progressBar = (android.widget.ProgressBar)findViewById(R.id.progress_barId);
        messageView = (TextView)findViewById(R.id.progress_msgId);
    }

    /**
     * Needs the layout to contain progress_msgId; the text is also kept in the message field.
     */
    public final void setMessage(CharSequence message) {
        this.message = message;        
        messageView.setText(this.message);
    }

    /**
     * Skips silently when the layout has no progress_barId view.
     */
    public final void setIndeterminate() {
        if (progressBar != null)
            progressBar.setIndeterminate(true);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Uses an indeterminate bar and clears any cancel listener, so a cancel only dismisses the
     * dialog.
     */
    public static MxProgressDialog createAndShow(Context context, CharSequence title, CharSequence message,
            boolean cancelable) {
        MxProgressDialog dialog = new MxProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate();
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(null);
        dialog.show();
        return dialog;
    }

}
