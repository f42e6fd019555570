/*
 * Builds a themed progress dialog whose image starts its animation as soon as the dialog is made,
 * with a message view below it. The theme, layout and views are all found by name through
 * ResourceUtils, and the private constructor leaves createDialog as the only way to get one.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Progress dialog: an image turning with the given animation above a message.
 */
public class IxnevioCommProgressDialog extends Dialog {

    private IxnevioCommProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static IxnevioCommProgressDialog createDialog(Context context, int animId) {
        IxnevioCommProgressDialog dialog = new IxnevioCommProgressDialog(context,
                ResourceUtils.getStyleId(context, "Ixnevio_CommProgressDialog"));
        // setContentView has to come before any findViewById, or the image and message lookups
        // find nothing.
        dialog.setContentView(ResourceUtils.getLayoutId(context, "ixnevio_commprogressdialog"));
        ImageView image = dialog.findViewById(ResourceUtils.getId(context, "ixnevio_progress_image"));
        image.startAnimation(AnimationUtils.loadAnimation(context, animId));
        return dialog;
    }

    private TextView messageView(Context context) {
        return findViewById(ResourceUtils.getId(context, "ixnevio_progress_message"));
    }

    public void setMessage(Context context, String msg) {
        messageView(context).setText(msg);
    }

    public void setMessageColor(int color) {
        messageView(getContext()).setTextColor(color);
    }
}
