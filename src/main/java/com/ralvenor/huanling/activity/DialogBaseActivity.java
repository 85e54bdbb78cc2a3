/*
 * Abstract activity that gates the game behind a privacy-consent dialog before control passes to
 * the subclass's tzPermissions. onCreate asks HttpRequestFactory for the game config. A type-1
 * reply supplies two policy URLs and opens the dialog, while any other type or a failure calls
 * tzPermissions directly. showPrivacy shows the dialog only while the "isFirstUse" preference is
 * true, and its two keyword links open PrivacyPolicyActivity with the matching URL. Declining
 * opens a confirmation dialog that either finishes the activity or reopens the first dialog, so
 * this loop ends only when the user accepts or exits. Each button and link reports its own numeric
 * code through updateReq together with uuid and ext.
 */
package com.ralvenor.huanling.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvenor.huanling.R;
import com.ralvenor.huanling.application.ChannelActivity;
import com.ralvenor.huanling.application.UpSdkData;
import com.ralvenor.huanling.dialog.IsPrivacyDialog;
import com.ralvenor.huanling.dialog.PrivacyDialog;
import com.ralvenor.huanling.http.HttpRequestFactory;

/**
 * 弹窗
 */
public  abstract class DialogBaseActivity extends ChannelActivity {

    /**
     * Filled from the config callback: its url argument becomes privacy and its privacyUrl
     * argument becomes register.
     */
    protected String privacy="";
    protected String register="";
    protected boolean isFirstUse;
    /**
     * Static and empty until something outside this class sets them; they are sent with every
     * updateReq call here.
     */
    protected static String uuid="";
    protected static String ext="";
    protected SharedPreferences preferences;

    public abstract void tzPermissions();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        HttpRequestFactory.gameConfig( new HttpRequestFactory.IHttpListener() {
            @Override
            public void httpSuccess(int type, String url, String privacyUrl) {
                // Only type 1 stores the URLs before showing the dialog. Every other path reaches
                // tzPermissions with the URLs still empty.
                if(type==1){
                    privacy=url;
                    register=privacyUrl;
                    showPrivacy();
                }else{
                    tzPermissions();
                }
            }

            @Override
            public void httpFail(int type, String msg) {
                tzPermissions();
            }
        });
    }

    protected void showPrivacy() {
        preferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
        // Read again on every call, so returning here from the confirmation dialog still finds
        // true and shows the first dialog again.
        isFirstUse = preferences.getBoolean("isFirstUse", true);
        if (isFirstUse) {

            final PrivacyDialog dialog = new PrivacyDialog(DialogBaseActivity.this);
            TextView contentText = dialog.findViewById(R.id.tv_sprint_content);
            TextView tvNO = dialog.findViewById(R.id.tv_dialog_no);
            TextView tvOK = dialog.findViewById(R.id.tv_dialog_ok);
            dialog.show();
            /*
             * 将协议文案设置超链接
             */
            String content_msg = getResources().getString(R.string.privacy_tips);
            String key_msg1 = getResources().getString(R.string.privacy_tips_key1);
            String key_msg2 = getResources().getString(R.string.privacy_tips_key2);
            // Both keywords must appear in privacy_tips. indexOf returns -1 for a missing keyword,
            // and the span range built from it would then be invalid.
            int k1 = content_msg.indexOf(key_msg1);
            int k2 = content_msg.indexOf(key_msg2);

            SpannableString spannableString = new SpannableString(content_msg);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                    k1, k1 + key_msg1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                    k2, k2 + key_msg2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The true argument makes 14 a dp size, so each link text scales with screen density.
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), k1, k1 + key_msg1.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), k2, k2 + key_msg2.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
                @Override
                public void onClick(View widget) {
                    // Each link and button sends its own fixed code; opening the first link here,
                    // for example, sends 778 before the policy page starts.
                    HttpRequestFactory.updateReq(uuid,ext,778,null);
                    Intent intent = new Intent(DialogBaseActivity.this, PrivacyPolicyActivity.class);
                    intent.putExtra("url", privacy);
                    startActivity(intent);
                }
            }, k1, k1 + key_msg1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
                @Override
                public void onClick(View widget) {
                    HttpRequestFactory.updateReq(uuid,ext,779,null);
                    Intent intent = new Intent(DialogBaseActivity.this, PrivacyPolicyActivity.class);
                    intent.putExtra("url", register);
                    startActivity(intent);
                }
            }, k2, k2 + key_msg2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            //点击链接时不显示高亮背景
            contentText.setHighlightColor(Color.TRANSPARENT);
            //设置文本可点击超链接
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(spannableString);
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The dialog takes 80% of the display width, for example 864 px on a 1080 px wide
            // screen.
            lp.width = (int) (display.getWidth() * 0.8);
            dialog.getWindow().setAttributes(lp);
            tvNO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 不同意 弹出二次确认
                    dialog.dismiss();
                    // The dialog is dismissed first and the decline code is reported after the
                    // confirmation dialog has opened.
                    isPrivacy();
                    HttpRequestFactory.updateReq(uuid,ext,775,null);
                }
            });
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /*
                    同意协议 记录操作
                     */
                    dialog.dismiss();
                    SharedPreferences.Editor editors = preferences.edit();
                    editors.putBoolean("isFirstUse", false);
                    // The flag is committed synchronously before tzPermissions runs, so any later
                    // showPrivacy call or later launch goes straight to tzPermissions.
                    editors.commit();
                    UpSdkData.setPrivacyStatus();
                    tzPermissions();
                    HttpRequestFactory.updateReq(uuid,ext,774,null);

                }
            });

        }else{
            tzPermissions();
        }
    }
    /**
     * 隐私协议弹窗(不同意弹窗)
     */
    private void isPrivacy() {
        final IsPrivacyDialog dialog = new IsPrivacyDialog(DialogBaseActivity.this);
        TextView contentText = dialog.findViewById(R.id.is_tv_sprint_content);
        TextView tvNO = dialog.findViewById(R.id.is_tv_dialog_no);
        TextView tvOK = dialog.findViewById(R.id.is_tv_dialog_ok);
        dialog.show();

        String content_msg = getResources().getString(R.string.is_privacy_tips);
        String key_msg1 = getResources().getString(R.string.is_privacy_tips_key1);

        int k1 = content_msg.indexOf(key_msg1);
        SpannableString spannableString = new SpannableString(content_msg);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                k1, k1 + key_msg1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // No movement method or ClickableSpan is set here, so the blue keyword in the confirmation
        // text is coloured but cannot be clicked.
        contentText.setHighlightColor(Color.TRANSPARENT);
        contentText.setText(spannableString);

        tvNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequestFactory.updateReq(uuid,ext,776,null);
                dialog.dismiss();
                // Declining a second time closes this activity, so tzPermissions is never reached.
                DialogBaseActivity.this.finish();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequestFactory.updateReq(uuid,ext,777,null);
                dialog.dismiss();
                // The preference is still true, so this reshows the first consent dialog with the
                // stored URLs.
                showPrivacy();
            }
        });
    }
}
