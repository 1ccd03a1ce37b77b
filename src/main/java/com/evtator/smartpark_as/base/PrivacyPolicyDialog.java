/*
 * Shows a non-cancelable, untitled privacy dialog whose text contains a tappable link that opens a
 * web page in a browser. Agreeing notifies the listener and dismisses the dialog. Disagreeing only
 * notifies, so closing the dialog in that case is up to the listener. The layout is inflated,
 * wired and filled in init before it is set as the content view.
 */
package com.evtator.smartpark_as.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evtator.smartpark_as.R;

public class PrivacyPolicyDialog extends Dialog {

    private TextView policyContentView;

    private Context mContext;
    private OnBtnClickListener mOnBtnClickListener = null;

    public PrivacyPolicyDialog(Context context, OnBtnClickListener listener) {
        super(context);
        mContext = context;
        mOnBtnClickListener = listener;
        init();
    }


    private void init() {
        View view = getLayoutInflater().inflate(R.layout.privacy_policy_dialog_layout, null);
        // The title bar is removed and the window background made transparent so only the layout's
        // own shape shows.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        policyContentView = view.findViewById(R.id.privacy_policy_content);
        TextView confirmButton = view.findViewById(R.id.btn_confirm);
        TextView cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnBtnClickListener != null) {
                    mOnBtnClickListener.onAgree();
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnBtnClickListener != null) {
                    mOnBtnClickListener.onDisagree();
                }
            }
        });
        // With cancelling disabled, back and outside taps do nothing, so the dialog closes only
        // through its buttons or the listener.
        this.setCancelable(false);
        setContent();
        this.setContentView(view);
    }


    private void setContent() {
        String str = mContext.getResources().getString(R.string.privacy_policy_dialog_content);
        SpannableStringBuilder spanStr = new SpannableStringBuilder(str);
        // The link covers four characters starting at the first "隐", so the string resource must
        // contain "隐私政策" there. If "隐" is absent, indexOf gives -1 and setSpan rejects the range.
        int start = str.indexOf("隐");
        int end = start + "隐私政策".length();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://m.app.example/app/privacy/android_privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the app's blue without an underline, overriding the default
                // link style.
                ds.setColor(mContext.getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        };
        spanStr.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A highlight color of 0 is fully transparent, so tapping the link leaves no colored
        // flash.
        policyContentView.setHighlightColor(0); //设置点击高亮无色
        policyContentView.setText(spanStr);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        policyContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Agree is followed by an automatic dismiss; disagree is not.
     */
    public interface OnBtnClickListener {
        void onAgree();
        void onDisagree();
    }
}
