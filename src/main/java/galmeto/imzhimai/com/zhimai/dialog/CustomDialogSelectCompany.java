/*
 * Static helper that shows the same two-button custom alert layout for the company step of
 * registration, keeping the latest dialog and flag in static fields. The left button closes the
 * dialog held in the field; the right button fetches company data through
 * RegistCompleteInformationAcitvity only when the flag is 4. No dismiss listener clears the static
 * fields here, so they keep referring to the last dialog after it closes.
 */
package galmeto.imzhimai.com.zhimai.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistCompleteInformationAcitvity;

public class CustomDialogSelectCompany {
    private Context context;
    static Context dialogContex;
    static AlertDialog dialog;
    static int myFlag;
    static public void creatCustumDialog(int flag, final Context context, final RegistCompleteInformationAcitvity com, String title, String message, String button1, String button2, DialogClickCallBack dialogCallBack) {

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
               // This dismisses whichever dialog the static field holds, which is the one from the
               // most recent call.
               if (dialog!=null){
                   dialog.dismiss() ;
               }
            }
        });

        bt_dalog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag values other than 4 make this button do nothing.
                if (myFlag == 4) {
                    RegistCompleteInformationAcitvity.staticGetComponyData(com);
                }

            }
        });


        dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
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
