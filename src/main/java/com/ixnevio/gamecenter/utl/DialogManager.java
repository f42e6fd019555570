/*
 * Keeps at most one progress dialog and one custom alert dialog in static fields, so every caller
 * in the process shares them. showProgress builds and shows the progress dialog only when none
 * exists, and dismiss clears the reference so the next call creates a fresh one. showDialog and
 * showDialog_yesButton reuse or create tDialog, swap in a layout, then look up and fill its title,
 * message and button views. The three color setters restyle those views afterwards.
 */
package com.ixnevio.gamecenter.utl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogManager {

    /**
     * Null means no progress dialog is current; showProgress ignores calls while this is set, so
     * the first message shown stays until dismiss.
     */
    private static IxnevioCommProgressDialog dialog = null;
    /**
     * Created once and reused by both show methods until dialogDismiss; its theme is a style
     * resource looked up by name.
     */
    private static AlertDialog tDialog = null;
    /**
     * Views from the latest layout put into tDialog; dialogDismiss does not clear these fields.
     */
    private static TextView title = null,message = null;
    private static Button yesButton = null,cancelButton = null;

    public static void showProgress(Context context, CharSequence msg,
                                    boolean indeterminate, boolean cancelable) {
        if(dialog == null){
            dialog = IxnevioCommProgressDialog.createDialog(context,ResourceUtils.getAnimId(context, "ixnevio_progressdialog_anim"));
            // String concatenation converts msg, so a null msg shows the text null.
            dialog.setMessage(context,""+msg);
            dialog.setCancelable(cancelable);
            if(cancelable){
                // Cancelling also clears the static reference, so a later showProgress builds a
                // new dialog instead of being ignored.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DialogManager.dismiss();
                    }
                });
            }
            dialog.show();
        }
    }

    public static void setProgressMessageColor(int color){
        // Expects showProgress to have run since the last dismiss, as dialog is used directly.
        dialog.setMessageColor(color);
    }

    public static void dismiss() {
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 
     * @param context 上下文
     * @param dialogTitle 对话框标题
     * @param dialogMessage 对话框提示内容
     * @param yesButtonText 确定按钮的提示内容
     * @param yesBtnClick 确定按钮的监听
     * @param cancelButtonText 取消按钮的提示内容
     * @param cancelBtnClick 取消按钮的监听
     */
    @SuppressLint("NewApi")
		public static void showDialog(Context context,String dialogTitle,String dialogMessage, String yesButtonText,
                                  View.OnClickListener yesBtnClick,String cancelButtonText,
                                  View.OnClickListener cancelBtnClick) {
        if(tDialog == null){
        	tDialog = new AlertDialog.Builder(context, ResourceUtils
            		.getStyleId(context, "Ixnevio_CommProgressDialog"))
            		.create();
            tDialog.setCancelable(false);
            tDialog.setCanceledOnTouchOutside(false);
        }
        // show runs first so the AlertDialog has built its window content, which setContentView
        // then replaces; every call swaps the layout and looks up all views again.
        tDialog.show();
        tDialog.getWindow().setContentView(ResourceUtils.getLayoutId(context,"ixnevio_alerdialog_layout"));
        title = tDialog.getWindow().findViewById(ResourceUtils.getId(context,"ixnevio_dialog_title_textview"));
        title.setText(dialogTitle);
        message = tDialog.getWindow().findViewById(ResourceUtils.getId(context,"ixnevio_dialog_message_textview"));
        // Lets long messages scroll inside the TextView.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        message.setText(dialogMessage);
        yesButton=tDialog.getWindow().findViewById(ResourceUtils.getId(context,"ixnevio_dialog_yes_button"));
        // Clicks only run the given listener; nothing here closes tDialog, so a listener that
        // should close it calls dialogDismiss.
        yesButton.setOnClickListener(yesBtnClick);
        yesButton.setText(yesButtonText);
        cancelButton=tDialog.getWindow().findViewById(ResourceUtils.getId(context,"ixnevio_dialog_cancel_button"));
        cancelButton.setOnClickListener(cancelBtnClick);
        cancelButton.setText(cancelButtonText);
    }

    
    
    @SuppressLint("NewApi")
	public static void showDialog_yesButton(Context context,String dialogTitle,String dialogMessage, String yesButtonText,
            View.OnClickListener yesBtnClick) {
        // Shares tDialog with showDialog. This layout has no cancel view, so cancelButton keeps
        // whatever an earlier showDialog left.
        if(tDialog == null){
        	tDialog = new AlertDialog.Builder(context, ResourceUtils
            		.getStyleId(context, "Ixnevio_CommProgressDialog"))
            		.create();
            tDialog.setCancelable(false);
            tDialog.setCanceledOnTouchOutside(false);
        }
        tDialog.show();
        tDialog.getWindow().setContentView(ResourceUtils.getLayoutId(context,"ixnevio_alerdialog_layout_yesbutton"));
        title = tDialog.getWindow().findViewById(ResourceUtils.getId(context,"ixnevio_dialog_title_textview"));
        title.setText(dialogTitle);
        message = tDialog.getWindow().findViewById(ResourceUtils.getId(context,"ixnevio_dialog_message_textview"));
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        message.setText(dialogMessage);
        yesButton=tDialog.getWindow().findViewById(ResourceUtils.getId(context,"ixnevio_dialog_yes_button"));
        yesButton.setOnClickListener(yesBtnClick);
        yesButton.setText(yesButtonText);
    }
    
    
    public static void dialogDismiss() {
        if(tDialog != null){
        	tDialog.dismiss();
        	tDialog = null;
        }
    }

    /**
     * Changes the latest title view and returns tDialog, which is null before any show and after
     * dialogDismiss.
     */
    public static AlertDialog setDialogTitleTextColor(int color){
        if(title != null){
            title.setTextColor(color);
        }
        return tDialog;
    }

    public static AlertDialog setDialogMessageTextColor(int color){
        if(message != null){
            message.setTextColor(color);
        }
        return tDialog;
    }

    public static AlertDialog setDialogButtonTextColor(int color){
        if(yesButton != null){
            yesButton.setTextColor(color);
        }
        // Also recolors the cancel button kept from an earlier showDialog when the yes-only layout
        // is current.
        if(cancelButton != null){
            cancelButton.setTextColor(color);
        }
        return tDialog;
    }

    
}
