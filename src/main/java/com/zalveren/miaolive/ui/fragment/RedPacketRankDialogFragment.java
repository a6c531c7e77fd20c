/*
 * Shows a titleless dialog reporting how much a user received from a red packet, with the user's
 * name, avatar and a ranked list of takers. onCreateView only styles the dialog window and
 * inflates the layout. onViewCreated fills every view from the fragment arguments: background
 * choice, nickname, photo, own cash amount and a serialized rank list. The rank adapter is bound
 * to a field list that is refilled in place, and the "know" button closes the dialog.
 */
package com.zalveren.miaolive.ui.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.model.RedPacketRank;
import com.zalveren.miaolive.ui.adapter.RedPacketRankAdapter;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class RedPacketRankDialogFragment extends DialogFragment {
    private ImageView bgImage;
    private List<RedPacketRank> rankList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested here, before the inflated view is returned and set as
        // the dialog's content, since the feature has to be requested before any content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_win_gift));
        return inflater.inflate(R.layout.view_red_packet_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bgImage = view.findViewById(R.id.iv_red_bg);
        // The adapter keeps a reference to this same list, so the later clear, addAll and
        // notifyDataSetChanged calls reach the ListView without creating a new adapter.
        rankList = new ArrayList<>();
        final RedPacketRankAdapter adapter = new RedPacketRankAdapter(getActivity(), rankList);

        Bundle bundle = getArguments();
        // Without arguments, no view is filled and the rank list stays empty; only the close
        // button below is wired.
        if (null != bundle) {
            int red_id = bundle.getInt("red_id");
            // Only a red_id of exactly 41 selects the alternate background; a missing key reads as
            // 0 and gets the rank background.
            bgImage.setBackgroundResource(red_id == 41 ? R.drawable.bg_red_packet_new : R.drawable.bg_red_packet_rank);

            String nickName = bundle.getString("nickname");
            String photo = bundle.getString("photo");
            TextView nickNameTV = view.findViewById(R.id.user_name);
            if (!TextUtils.isEmpty(nickName)) {
                nickNameTV.setSelected(true);
                nickNameTV.setText(nickName);
            }
            SimpleDraweeView userHead = view.findViewById(R.id.user_head);
            // A null or empty photo falls back to a fixed local resource URI, so the avatar view
            // is never left unset.
            if (TextUtils.isEmpty(photo) || photo == null) {
                userHead.setImageURI(Uri.parse("res:///2131231015"));
            } else {
                FrescoHelper.loadImage(photo, userHead);
            }

            TextView refreshLeftTV = view.findViewById(R.id.packet_tip);
            TextView takeCashTV = view.findViewById(R.id.coin_num);
            ListView rankingListView = view.findViewById(R.id.packet_rank);

            int redPacketOwnCash = bundle.getInt("red_packet_own_cash");
            // A missing "red_packet_own_cash" key also reads as 0, so the dialog then shows the
            // "sorry" and "nothing" texts.
            if (redPacketOwnCash == 0) {
                refreshLeftTV.setText(R.string.packet_sorry);
                takeCashTV.setTextColor(Color.WHITE);
                takeCashTV.setText(R.string.packet_nothing);
            } else {
                refreshLeftTV.setText(R.string.packet_congratulation);
                String cashString = getString(R.string.coin_num, redPacketOwnCash);
                // The split index is two characters before the end of the formatted string. For a
                // 7-character string it is 5, so the last two characters get the second style set
                // (12 and the vip_name_60 color) and the rest gets 24 and white.
                TextUtil.setPartialStyledText(takeCashTV, cashString, cashString.length() - 2, 24, Color.WHITE, 12, getResources().getColor(R.color.vip_name_60));
            }

            rankingListView.setAdapter(adapter);
            rankList.clear();
            // The unchecked cast assumes the caller stored a List of RedPacketRank; a null or
            // empty list leaves the rank view empty.
            List<RedPacketRank> rankListTemp = (List<RedPacketRank>) bundle.getSerializable("red_packet_rank_list");
            if (rankListTemp != null && rankListTemp.size() > 0) {
                rankList.addAll(rankListTemp);
            }
            adapter.notifyDataSetChanged();
        }

        view.findViewById(R.id.know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed keeps the click from throwing if the activity
                // has already saved its state.
                dismissAllowingStateLoss();
            }
        });
    }

}
