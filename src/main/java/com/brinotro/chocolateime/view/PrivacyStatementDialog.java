/*
 * Builds a themed Dialog that shows the privacy statement text, sized to seven eighths of the
 * display width. The close, ok and cancel views each get a listener that holds this object and
 * dismisses its public dialog field; ok and cancel also write the setting and set the checkbox
 * passed to the constructor. show, dismiss and isShowing forward to that dialog.
 */
package com.brinotro.chocolateime.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public class PrivacyStatementDialog {
    
    private int dialogWidth;
    
    public Dialog dialog;
    
    private Context context;
    
    private Callback listener;

    public PrivacyStatementDialog(Context context, int theme, CheckBox checkBox) {
        this.context = context;
        this.dialogWidth = UiUtils.getDisplaySize(this.context)[0];
        this.dialog = new Dialog(this.context, theme);
        View layout = LayoutInflater.from(context).inflate(R.layout.pop_privacy_statement, null);
        ImageView btn_close = (ImageView) layout.findViewById(R.id.btn_pop_privacy_close);
        TextView content = (TextView) layout.findViewById(R.id.text_privacy_statement_join_and_user_exper);
        // The shown text is three string resources joined with no separator.
        String text = this.context.getResources().getString(R.string.help_and_feedback_join)+this.context.getResources().getString(R.string.help_and_feedback_exper)
                +this.context.getResources().getString(R.string.help_and_feedback_exper_yin);
        content.setText(text);
        TextView ok = (TextView) layout.findViewById(R.id.pop_privacy_ok);
        TextView cancel = (TextView) layout.findViewById(R.id.pop_privacy_cancel);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        // Width is 7/8 of the first value from UiUtils.getDisplaySize; for example, 1080 gives 945
        // px. The height wraps the content.
        dialog.getWindow().setLayout(this.dialogWidth*7/8, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Picks the close-view background by SDK level: above 11 uses the version4 drawable, and
        // 11 or lower uses the version3 one.
        if(UiUtils.getSdkVersion() > 11) {
            btn_close.setBackgroundResource(R.drawable.privacy_statement_close_bg_version4);
        }else {
            btn_close.setBackgroundResource(R.drawable.privacy_statement_close_bg_version3);
        }
        btn_close.setOnClickListener(new CloseClickListener(this));
        ok.setOnClickListener(new AgreeClickListener(this, checkBox));
        cancel.setOnClickListener(new DisagreeClickListener(this, checkBox));
    }
    
    public void setListener(Callback listener) {
        this.listener = listener;
    }
    
    public boolean isShowing() {
        return dialog.isShowing();
    }
    
    public void show() {
        dialog.show();
    }
    
    public Dialog getDialog() {
        return dialog;
    }
    
    public void dismiss() {
        dialog.dismiss();
    }

    public interface Callback {
        public void onAccepted();
    }
    
}
