/*
 * Dialog offering two login choices. Each click posts a message to the static
 * BaseMainActivity.baseMainActivity.loginHandler and then cancels the dialog: the Google button
 * sends 0 and the other sends 1. Both constructors store context because onCreate needs it to
 * resolve the layout and view ids by name.
 */
package com.ixnevio.gamecenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnevio.gamecenter.utl.ResourceUtils;

public class LoginChooseDialog extends Dialog {
    Context context;
    Button Googlelogin;
    Button NeverLogin;

    public LoginChooseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoginChooseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(context, "ixnevio_logindialog"));

        Googlelogin = findViewById(ResourceUtils.getId(context, "ixnevio_login_google"));
        NeverLogin = findViewById(ResourceUtils.getId(context, "ixnevio_login_never"));
        // Touches outside do not dismiss the dialog; the back key can still cancel it, since
        // setCancelable keeps its default.
        this.setCanceledOnTouchOutside(false);


        Googlelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // BaseMainActivity.baseMainActivity must already be set when this button is
                // clicked.
                BaseMainActivity.baseMainActivity.loginHandler.sendEmptyMessage(0);
                cancel();
            }
        });

        NeverLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseMainActivity.baseMainActivity.loginHandler.sendEmptyMessage(1);
                cancel();

            }
        });

    }


}
