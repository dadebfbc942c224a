/*
 * Static helper that shows a two-button alert dialog built from a custom layout for the
 * registration screen, keeping the most recent dialog, its context and its flag in static fields.
 * The left button always calls RegistActivity.cansel; the right button acts by flag, 2 for login
 * and 3 for registering with the given activity, and other values do nothing. A dismiss listener
 * clears the static references, and dismiss() closes whichever dialog is current.
 */
package galmeto.imzhimai.com.zhimai.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistActivity;

public class CustomDialog {
    private Context context;
    static Context dialogContex;
    static AlertDialog dialog;
    static int myFlag;
    /**
     * Each call replaces the static dialog, context and flag with those of the new dialog.
     */
    static public void creatCustumDialog(int flag, final Context context, final RegistActivity rg, String title, String message, String button1, String button2, DialogClickCallBack dialogCallBack) {

        dialogContex = context;
        myFlag = flag;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_custom_diaolog, null);

        Button bt_dalog1 = (Button) view.findViewById(R.id.bt_dalog1);
        Button bt_dalog2 = (Button) view.findViewById(R.id.bt_dalog2);
        bt_dalog1.setText(button1);
        bt_dalog2.setText(button2);
        TextView dg_textView2 = (TextView) view.findViewById(R.id.dg_textView2);
        dg_textView2.setText(message);

        bt_dalog1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistActivity.cansel(context);
            }
        });

        bt_dalog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read from the static field at click time, so it follows the latest
                // call rather than the one that built this dialog.
                if (myFlag == 2) {
                    RegistActivity.login(context);
                }
                if (myFlag == 3) {
                    RegistActivity.regist(context, rg, 0);
                }
            }
        });


        dialog = builder.create();
        // Zero spacing puts the custom view flush against the dialog frame.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only the dialog still held in the field clears it, so closing an older dialog
                // leaves a newer one tracked.
                if (dialog == d) {
                    dialog = null;
                    dialogContex = null;
                }
            }
        });
        dialog.show();


    }

    static public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface DialogClickCallBack {
        void setFlag(Boolean flag);
    }

}
