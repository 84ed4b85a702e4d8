/*
 * Confirmation dialog whose body comes from a string resource and whose confirm button runs the
 * listener supplied at construction. The views exist only after setContentView in onCreate, so the
 * listener is stored by the constructor and attached there. The cancel button calls cancel(),
 * which also fires any OnCancelListener set on the dialog.
 */
package com.daldarix.upsdk.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.utils.SmileyParser;

public class AppStoreDialog  extends Dialog {
    private Button confirmBtn;
    private Button cancelBtn;
    private Context mContext;
    private View.OnClickListener listener = null;

    public AppStoreDialog(Context context, View.OnClickListener listener, int theme) {
        super(context, theme);
        mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ups_dialog_appstore_layout);

        confirmBtn = (Button) findViewById(R.id.btn_dialog_sure);
        cancelBtn = (Button) findViewById(R.id.btn_dialog_cancel);

        TextView body = (TextView) findViewById(R.id.tv_dialog_body);

        // The resource text is passed through SmileyParser.replace, and that result, not the raw
        // string, is what is shown.
        SmileyParser smileyParser = new SmileyParser(mContext);
        String text = getContext().getString(R.string.ups_dialog_appstore_body);
        body.setText(smileyParser.replace(text));

        // This class adds no dismissal on confirm, so closing is left to the listener. A null
        // listener leaves the button doing nothing.
        confirmBtn.setOnClickListener(listener);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

}
