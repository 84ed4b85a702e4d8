/*
 * Confirmation dialog with a body text, confirm and cancel labels and a confirm listener, all
 * supplied by the caller. The constructor only stores them, because the TextView and buttons exist
 * only after onCreate inflates the layout. onCreate then fills in the body, wires both buttons and
 * sets their labels.
 */
package com.daldarix.upsdk.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldarix.upsdk.R;

public class BinderDialog extends Dialog {
    private Button confirmBtn;
    private Button cancelBtn;
    private Context mContext;
    private View.OnClickListener listener = null;
    private TextView mTvConfirm;
    private TextView mTvBody;
    private String mBody;
    private String mConfirm;
    private String mCancel;

    private TextView mTvCancel;

    public BinderDialog(Context context, View.OnClickListener listener, int theme,String body,String confirm,String cancel) {
        super(context, theme);
        mContext = context;
        this.listener = listener;
        this.mBody = body;
        this.mConfirm = confirm;
        this.mCancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ups_dialog_binder_layout);

        mTvBody = (TextView) findViewById(R.id.tv_dialog_body);
        mTvBody.setText(mBody);
        confirmBtn = (Button) findViewById(R.id.btn_dialog_sure);
        cancelBtn = (Button) findViewById(R.id.btn_dialog_cancel);

        // Confirm runs only the caller's listener, so the dialog stays open unless that listener
        // closes it. Cancel always calls cancel().
        confirmBtn.setOnClickListener(listener);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // The labels replace whatever text the layout defines for the buttons. A null string shows
        // empty text.
        confirmBtn.setText(mConfirm);
        cancelBtn.setText(mCancel);
    }
}
