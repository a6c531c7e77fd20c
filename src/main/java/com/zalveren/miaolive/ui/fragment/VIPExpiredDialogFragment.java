/*
 * Shows a non-cancelable dialog about an expiring or expired VIP membership, using the "vip_day"
 * and "vip_level" ints from the fragment arguments. onViewCreated picks one of three image/tip
 * variants from the day count. For days left it builds a styled day-left line and appends a level
 * flag made of a black prefix, a level icon and a level-coloured suffix. onClick closes the
 * dialog, and the renew button first opens the "web_level" page through Navigator.
 */
package com.zalveren.miaolive.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalveren.miaolive.ui.view.ImageTextButton;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.Navigator;

import mg.com.mlive.mliveapp.R;

public class VIPExpiredDialogFragment extends DialogFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Turns off both back-key and outside-tap cancelling, so the dialog is normally left
        // through the close or renew button handled in onClick.
        setCancelable(false);
        //点击外部空白处不关闭
        //返回键不关闭
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.view_vip_expired, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imgVipExpired = view.findViewById(R.id.vip_expired_img);
        ImageView imgCloseBtn = view.findViewById(R.id.vip_expired_close);
        ImageTextButton vipRenewBtn = view.findViewById(R.id.renew);
        TextView textTip = view.findViewById(R.id.vip_expired_tip);
        TextView textDateLeft = view.findViewById(R.id.vip_day_left);
        TextView textFlag = view.findViewById(R.id.vip_flag);
        imgCloseBtn.setOnClickListener(this);
        vipRenewBtn.setOnClickListener(this);
        // The click listeners are wired before this check, so the buttons still work even when the
        // content is left unfilled.
        if (getActivity() == null) {
            return;
        }
        // Arguments must be set; a missing key reads as 0 through getInt, which sends a missing
        // "vip_day" to the expired branch.
        Bundle bundle = getArguments();
        int day = bundle.getInt("vip_day");
        int level = bundle.getInt("vip_level");
        //VIP 过期后剩下状态
        if (day > 3) {
            imgVipExpired.setImageResource(R.drawable.vip_expired_date7);
            textTip.setText(R.string.vip_day7);
            textDateLeft.setVisibility(View.VISIBLE);
            textDateLeft.setText(buildDayLeftText(getString(R.string.vip_day_left, day)));
            appendVipFlag(textFlag, level);
        } else if (day > 0) {
            imgVipExpired.setImageResource(R.drawable.vip_expired_date3);
            textTip.setText(R.string.vip_day3);
            textDateLeft.setVisibility(View.VISIBLE);
            textDateLeft.setText(buildDayLeftText(getString(R.string.vip_day_left, day)));
            appendVipFlag(textFlag, level);
        } else {
            imgVipExpired.setImageResource(R.drawable.vip_expired_date0);
            textTip.setText(R.string.vip_day0);
            textDateLeft.setVisibility(View.GONE);
            textFlag.setText(R.string.vip_flag_day_out);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close and renew ids are handled; renew opens the level web page and then
        // dismisses this dialog.
        switch (v.getId()) {
            case R.id.vip_expired_close:
                dismiss();
                break;
            case R.id.renew:
                Navigator.openWebPage(getActivity(), "web_level",
                        null, null);
                dismiss();
                break;
        }
    }

    /**
     * Applies sp-based sizes (dip flag true) by index: characters 0–1 at 16sp black, the single
     * character at index 2 at 24sp in the primary colour, and the rest at 16sp black. The
     * formatted text needs at least three characters, or setSpan throws for an end past the
     * length.
     */
    private Spannable buildDayLeftText(String text) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(
                new AbsoluteSizeSpan(16, true), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(
                new AbsoluteSizeSpan(24, true), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.color_primary)),
                2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(
                new AbsoluteSizeSpan(16, true), 3, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                3, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return spannable;
    }

    /**
     * Appends to whatever text the view already holds, so each call adds another prefix, icon and
     * suffix. Levels 30, 31, 32, 34, 35 and 39 each get their own suffix string and colour. Any
     * other level gets an empty suffix in black but still gets the icon for that level.
     */
    private void appendVipFlag(TextView textView, int level) {
        String textPrefix = getString(R.string.vip_flag);
        String textSuffix;
        int color;
        if (level == 30) {
            textSuffix = getString(R.string.vip_flag_blue);
            color = Color.parseColor("#09b3e3");
        } else if (level == 31) {
            textSuffix = getString(R.string.vip_flag_pink);
            color = Color.parseColor("#f33981");
        } else if (level == 32) {
            textSuffix = getString(R.string.vip_flag_super);
            color = Color.parseColor("#ffb946");
        } else if (level == 34) {
            textSuffix = getString(R.string.vip_flag_diamond);
            color = Color.parseColor("#d9402e");
        } else if (level == 35) {
            textSuffix = getString(R.string.vip_flag_king);
            color = Color.parseColor("#ffae21");
        } else if (level == 39) {
            textSuffix = getString(R.string.vip_flag_supremacy);
            color = Color.parseColor("#d21015");
        } else {
            textSuffix = "";
            color = Color.BLACK;
        }

        textView.append(buildColoredText(textPrefix, 16, Color.BLACK));

        // The "@" at index 1 is only a placeholder that the ImageSpan draws over; the spaces on
        // either side pad the icon from the prefix and the suffix.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" @ ");
        spannableStringBuilder.setSpan(new ImageSpan(getActivity(), LevelIcons.getLevelIcon(level)), 1, 2,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.append(spannableStringBuilder);

        textView.append(buildColoredText(textSuffix, 16, color));
    }

    /**
     * Sizes and colours the whole string with the given sp size and colour; the parameter name
     * aside, it is also used for the suffix.
     */
    private Spanned buildColoredText(String textPrefix, int textSize, int textColor) {
        Spannable textSpan = new SpannableString(textPrefix);
        textSpan.setSpan(
                new AbsoluteSizeSpan(textSize, true),
                0, textPrefix.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textSpan.setSpan(
                new ForegroundColorSpan(textColor),
                0, textPrefix.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return textSpan;
    }

}
