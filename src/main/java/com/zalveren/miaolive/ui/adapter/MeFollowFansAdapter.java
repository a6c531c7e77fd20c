/*
 * Lists a user's fans, optionally after one guard header row that previews up to three guard
 * avatars and opens a web page when tapped. When hasGuardHeader is true, row 0 is the header and
 * each later row maps to fansList index position - 1; getItemCount, getItemViewType and
 * onBindViewHolder must agree on this shift. Guards arrive later through setGuards, which rebinds
 * row 0. Follow-button taps go to an OnFollowClickListener, and row taps open the fan's user
 * center. The context is taken from the parent in onCreateViewHolder, so binding relies on a
 * holder having been created first.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Fans;
import com.zalveren.miaolive.model.Guard;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.Navigator;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class MeFollowFansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * View types: one guard header and fan rows.
   */
  private static final int TYPE_GUARD = 0;
  private static final int TYPE_FAN = 1;

  private Context context;
  private List<Fans> fansList;
  private List<Guard> guards;
  private FragmentManager fragmentManager;
  private OnFollowClickListener followListener;
  /**
   * Start delay in ms for the next avatar animation; it grows by 100 per createItemAnimation call
   * and wraps to 0 once it is above 250.
   */
  private int animOffset;
  private boolean hasGuardHeader;

  /**
   * Overwritten on each createItemAnimation call; every call returns a new set.
   */
  private AnimationSet animationSet;

  /**
   * No Context is taken here; it is captured in onCreateViewHolder.
   */
  public MeFollowFansAdapter(FragmentManager fragmentManager, List<Fans> fansList, boolean hasGuardHeader) {
    this.fansList = fansList;
    this.fragmentManager = fragmentManager;
    this.hasGuardHeader = hasGuardHeader;
  }

  public void setOnFollowClickListener(OnFollowClickListener followListener) {
    this.followListener = followListener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    context = parent.getContext();
    RecyclerView.ViewHolder holder;
    // Any view type other than TYPE_GUARD gets a fan row.
    if (viewType != TYPE_GUARD) {
      View view = LayoutInflater.from(context)
          .inflate(R.layout.item_me_follow_fans, parent, false);
      holder = new FansViewHolder(view);
    } else {
      View view = LayoutInflater.from(context)
          .inflate(R.layout.item_me_fans_guard, parent, false);
      holder = new GuardViewHolder(view);
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int type = getItemViewType(position);
    switch (type) {
      case TYPE_GUARD:
        GuardViewHolder guardViewHolder = (GuardViewHolder) holder;
        guardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            MobclickAgent.onEvent(context,"personal_myGuard_click");
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("show_type", 1);
            intent.putExtra("web_type", "web_iron_fans");
            context.startActivity(intent);
          }
        });

        // Empty slots are loaded with an empty string, which loadImage turns into the placeholder,
        // so a recycled header shows no guard from an earlier bind. Example: two guards fill slots
        // 1 and 2, and slot 3 gets the placeholder.
        if (guards != null && guards.size() > 0) {

          if (guards.size() == 1) {
            loadImage(guardViewHolder.guard1Avatar, guards.get(0).getSmallPic());
            loadImage(guardViewHolder.guard2Avatar,"");
            loadImage(guardViewHolder.guard3Avatar,"");
          }

          else if (guards.size() == 2) {
            loadImage(guardViewHolder.guard1Avatar, guards.get(0).getSmallPic());
            loadImage(guardViewHolder.guard2Avatar, guards.get(1).getSmallPic());
            loadImage(guardViewHolder.guard3Avatar,"");
          }

          else if(guards.size() == 3){
            loadImage(guardViewHolder.guard1Avatar, guards.get(0).getSmallPic());
            loadImage(guardViewHolder.guard2Avatar, guards.get(1).getSmallPic());
            loadImage(guardViewHolder.guard3Avatar, guards.get(2).getSmallPic());
          }
        }
        else {
          loadImage(guardViewHolder.guard1Avatar,"");
          loadImage(guardViewHolder.guard2Avatar,"");
          loadImage(guardViewHolder.guard3Avatar,"");
        }

        // All three avatars are shown and animated whatever the guard count. They start in order
        // 3, 2, 1, so with the counter at 0 guard3 starts at 0 ms, guard2 at 100 ms and guard1 at
        // 200 ms.
        guardViewHolder.guard3Avatar.setVisibility(View.VISIBLE);
        guardViewHolder.guard2Avatar.setVisibility(View.VISIBLE);
        guardViewHolder.guard1Avatar.setVisibility(View.VISIBLE);
        guardViewHolder.guard3Avatar.startAnimation(createItemAnimation());
        guardViewHolder.guard2Avatar.startAnimation(createItemAnimation());
        guardViewHolder.guard1Avatar.startAnimation(createItemAnimation());
        break;
      case TYPE_FAN:
        // Skips the header: with it, adapter position 3 reads fansList index 2.
        bindFanItem(holder, hasGuardHeader ? position - 1 : position);
        break;
    }
  }

  private void bindFanItem(RecyclerView.ViewHolder holder, final int position) {
    FansViewHolder fansViewHolder = (FansViewHolder) holder;
    String smallPic = fansList.get(position).getSmallPic();
    loadImage(fansViewHolder.head, smallPic);

    // Only a density of exactly 1.5 gets a 7-em nickname limit; every other density, including the
    // 2, 3 and above-4 branches, ends at 9.
    double density = DeviceUtils.getScreenDensity(context);
    int maxLength;
    if (density ==1.5)
      maxLength = 7;
    else if (density ==2||density ==3)
      maxLength =9;
    else if (density >4)
      maxLength =9;
    else
      maxLength =9;

    fansViewHolder.nick.setMaxEms(maxLength);
    fansViewHolder.nick.setText(fansList.get(position).getAnchorName());
    if (fansList.get(position).getGender() == 1) {
      fansViewHolder.sex.setImageResource(R.drawable.boy);
    } else {
      fansViewHolder.sex.setImageResource(R.drawable.girl);
    }
    fansViewHolder.gradeLevel.setLevel(fansList.get(position).getLevel(), fansList.get(position).getGradeLevel());

    // A sign that is empty after trimming shows the default_sign string instead.
    String sign = fansList.get(position).getSign().trim();
    if ("".equals(sign)) {
      sign = context.getString(R.string.default_sign);
    }
    fansViewHolder.sign.setText(sign);

    // eachFans above 0 shows the mutual icon and exactly 0 the add icon; a negative value changes
    // neither.
    if (fansList.get(position).getEachFans() > 0) {
      fansViewHolder.followAction.setImageResource(R.drawable.icon_action_each);
    } else if (fansList.get(position).getEachFans() == 0) {
      fansViewHolder.followAction.setImageResource(R.drawable.icon_action_add);
    }

    // The toast is picked from eachFans at tap time, then the listener gets that status, the user
    // idx and the fansList index rather than the adapter position. A negative eachFans shows no
    // toast but is still reported; with no listener nothing happens.
    fansViewHolder.followAction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (followListener != null) {
          if (fansList.get(position).getEachFans() > 0) {
            Toast.makeText(context, R.string.cancel_follow, Toast.LENGTH_SHORT).show();
          } else if (fansList.get(position).getEachFans() == 0) {
            Toast.makeText(context, R.string.followed, Toast.LENGTH_SHORT).show();
          }
          followListener.onFollowClick(fansList.get(position).getEachFans(), fansList.get(position).getUserIdx(), position);
        }
      }
    });

    fansViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tap is dropped when ClickThrottle.isFastClick() returns true.
        if(ClickThrottle.isFastClick())
          return;
        Navigator.openUserCenter(context,fansList.get(position).getUserIdx());
      }
    });
  }

  /**
   * Rebinds only row 0, which is the header when hasGuardHeader is true; without a header it
   * rebinds the first fan row.
   */
  public void setGuards(List<Guard> guards) {
    this.guards = guards;
    notifyItemChanged(0);
  }

  @Override
  public int getItemCount() {
    // One extra row for the header when enabled.
    return hasGuardHeader ? fansList.size() + 1 : fansList.size();
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0 && hasGuardHeader) {
      return TYPE_GUARD;
    } else {
      return TYPE_FAN;
    }
  }

  private void loadImage(SimpleDraweeView simpleDraweeView, String uri) {

    // The empty check comes first as "".equals(uri), which is false for null, so neither check
    // throws.
    if ("".equals(uri) || uri == null) {
      // placeholder image referenced by its resource id
      simpleDraweeView.setImageURI(Uri.parse("res:///2131231849"));
    } else {
        simpleDraweeView.setImageURI(Uri.parse(uri));
    }
  }

  /**
   * Builds a new set for one avatar: alpha 0 to 1 and a horizontal slide from five view widths to
   * the left back into place, both 500 ms, sharing an overshoot interpolator with tension 2.
   */
  public AnimationSet createItemAnimation() {
    animationSet = new AnimationSet(true);
    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    alphaAnimation.setDuration(500);
    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -5, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    translateAnimation.setDuration(500);
    OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2);
    animationSet.addAnimation(alphaAnimation);
    animationSet.addAnimation(translateAnimation);
    animationSet.setInterpolator(overshootInterpolator);
    // Trace from 0: calls get offsets 0, 100 and 200; the counter then reads 300, is above 250,
    // and the fourth call starts at 0 again.
    if (animOffset > 250) {
      animOffset = 0;
    }
    animationSet.setStartOffset(animOffset);
    animOffset += 100;
    // Keeps the final visible, in-place state after the animation ends.
    animationSet.setFillAfter(true);
    return animationSet;
  }

  public interface OnFollowClickListener {
    /**
     * fansStatus is the fan's eachFans value and idx the fan's user idx.
     */
    void onFollowClick(int fansStatus, int idx, int position);
  }

  private class FansViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView head;
    TextView nick;
    ImageView sex;
    GradeLevelView gradeLevel;
    TextView sign;
    ImageView followAction;

    public FansViewHolder(View itemView) {
      super(itemView);
      head = itemView.findViewById(R.id.user_head);
      nick= itemView.findViewById(R.id.user_nick);
      sex = itemView.findViewById(R.id.user_sex);
      gradeLevel =itemView.findViewById(R.id.user_grade_level);
      sign = itemView.findViewById(R.id.user_sign);
      followAction = itemView.findViewById(R.id.follow_action);
    }
  }

  private static class GuardViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView guard1Avatar;
    SimpleDraweeView guard2Avatar;
    SimpleDraweeView guard3Avatar;

    public GuardViewHolder(View itemView) {
      super(itemView);

      guard1Avatar = itemView.findViewById(R.id.guard1);
      guard2Avatar = itemView.findViewById(R.id.guard2);
      guard3Avatar = itemView.findViewById(R.id.guard3);
    }
  }
}
