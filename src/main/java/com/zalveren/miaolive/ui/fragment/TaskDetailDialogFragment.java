/*
 * Shows a fixed-width dialog that describes one task and lets the user act on it or claim its
 * reward. The button's look and click behaviour come from an integer state. onCreate reads title,
 * content, reward, state, taskId and type from the arguments and registers on the default
 * EventBus. onCreateDialog inflates the layout and calls updateStateView to draw the starting
 * state. In state 1 a click sends the task id over the socket, and a Reward event posted to the
 * bus plays the box-opening and coin animations and moves state to 2. The bus registration lasts
 * until onDestroy.
 */
package com.zalveren.miaolive.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalveren.miaolive.model.mytask.Reward;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.util.DeviceUtils;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskDetailDialogFragment extends DialogFragment {

    private View dialogView;
    private String title;
    private String content;
    private String reward;
    /**
     * Button state: 0 shows a go-to-action button, 1 a claim button, 2 a disabled already-received
     * label; any other value leaves the button as the layout defines it.
     */
    private int state;
    private TextView titleView;
    private TextView contentView;
    private TextView rewardView;
    private TextView stateView;
    /**
     * Sent with the claim request when the button is tapped in state 1.
     */
    private int taskId;
    private ImageView iconView;
    private TextView coinTipView;
    /**
     * Optional, but while it is null a state-0 tap does nothing at all, not even dismiss.
     */
    private TaskActionListener actionListener;
    private TaskCloseListener closeListener;
    private ImageView openBoxView;
    /**
     * Set by showDialog and cleared in onDismiss, so isShowing only tracks dialogs opened through
     * showDialog.
     */
    private boolean showing;
    /**
     * Picks the state-0 text (1 gives the charge text, anything else the win text); 4 closes the
     * dialog without calling onAction.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation; a null Bundle fails on the next line.
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        title = args.getString("title");
        content = args.getString("content");
        reward = args.getString("reward");
        // Missing int keys read as 0, so a bundle without "state" starts in the go-to-action
        // state, and without "type" shows the win text.
        state = args.getInt("state");
        taskId = args.getInt("taskId");
        type = args.getInt("type");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Inflated with a null parent because the view becomes the whole content of a custom
        // Dialog.
        dialogView = LayoutInflater.from(activity).inflate(R.layout.my_task_detail_layout, null);

        titleView = dialogView.findViewById(R.id.tv_title);
        contentView = dialogView.findViewById(R.id.tv_content);
        rewardView = dialogView.findViewById(R.id.tv_reward);
        stateView = dialogView.findViewById(R.id.tv_state);
        coinTipView = dialogView.findViewById(R.id.tv_coin_tip);
        iconView = dialogView.findViewById(R.id.iv_icon);
        openBoxView = dialogView.findViewById(R.id.iv_open_box);
        ImageView closeView = dialogView.findViewById(R.id.iv_close);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleView.setText(title);
        contentView.setText(content);
        // Builds HTML from the localized label, four non-breaking spaces, then the reward string
        // in pink; for a reward of "100" the text shows the label, a gap and a pink 100.
        Spanned spanned = Html.fromHtml(getActivity().getResources().getString(R.string.task_reward) + "&nbsp;&nbsp;&nbsp;&nbsp;<font color = \"#ff6099\">" + reward + "</font>");
        rewardView.setText(spanned);
        // The views must already be found, because updateStateView writes to stateView and
        // iconView.
        updateStateView();
        Dialog dialog = new Dialog(activity, R.style.TaskDialogStyle);
        dialog.setContentView(dialogView);
        // Width is 250 dp converted to pixels for the device density; height wraps the content.
        dialog.getWindow().setLayout(DeviceUtils.dpToPx(getActivity(), 250), ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Runs on the main thread for each posted Reward; the event's task is not compared with
     * taskId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final Reward event) {
        openBoxView.setVisibility(View.VISIBLE);
        // The cast assumes the open-box image holds an AnimationDrawable.
        final AnimationDrawable openBoxAnim = (AnimationDrawable) openBoxView.getDrawable();
        openBoxAnim.start();

        coinTipView.setVisibility(View.VISIBLE);
        coinTipView.setText(getResources().getString(R.string.add_coin_tip, event.getCoin()));
        // The tip rises 50 dp over 1000 ms after a 500 ms delay, then fades over 500 ms after
        // another 500 ms delay, so the set ends about 2500 ms after it starts.
        ObjectAnimator rewardAnim = ObjectAnimator.ofFloat(coinTipView, "translationY", 0, -DeviceUtils.dpToPx(getActivity(), 50)).setDuration(1000);
        rewardAnim.setStartDelay(500);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(coinTipView, "alpha", 1, 0).setDuration(500);
        alphaAnim.setStartDelay(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(rewardAnim).before(alphaAnim);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iconView.setImageResource(R.drawable.task_living_popup_image_openbox);
                coinTipView.setVisibility(View.GONE);
                if (openBoxAnim.isRunning()) {
                    openBoxAnim.stop();
                }
                openBoxView.setVisibility(View.GONE);

            }
        });

        // State becomes received at once, while the animation is still playing, so the button
        // turns into the disabled label right away.
        state = 2;
        updateStateView();

    }

    /**
     * Redraws the button only from state and type, replacing text, enabled flag, left drawable,
     * text colour, background and click listener, so it can be called again whenever state
     * changes.
     */
    private void updateStateView() {
        if (state == 0) {
            if (type == 1) {
                stateView.setText(R.string.live_go_charge);
            } else {
                stateView.setText(R.string.live_go_win);
            }
            stateView.setEnabled(true);
            stateView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.task_living_popup_image_cathand), null, null, null);
            stateView.setTextColor(getResources().getColor(R.color.white_90));
            stateView.setBackgroundResource(R.drawable.bg_rad_corners);
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an action listener set, the dialog closes first, then the close
                    // listener runs, then onAction runs unless type is 4.
                    if (actionListener != null) {
                        dismiss();
                        if (closeListener != null) {
                            closeListener.onClose();
                        }
                        if (type != 4) {
                            actionListener.onAction();
                        }
                    }
                }
            });
        } else if (state == 1) {
            stateView.setText(R.string.get_reward);
            stateView.setEnabled(true);
            stateView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.task_living_popup_image_cathand), null, null, null);
            stateView.setTextColor(getResources().getColor(R.color.white_90));
            stateView.setBackgroundResource(R.drawable.bg_rad_corners);
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only sends the request; the button stays in state 1 until a Reward event
                    // switches it.
                    BaseSocket.getInstance().getTaskWard(taskId);
                }
            });
        } else if (state == 2) {
            stateView.setText(R.string.already_get);
            stateView.setEnabled(false);
            stateView.setOnClickListener(null);
            stateView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.task_living_popup_label_received), null, null, null);
            stateView.setTextColor(getResources().getColor(R.color.color_primary_60));
            // A transparent background replaces the rounded shape used in states 0 and 1.
            stateView.setBackgroundColor(0x00000000);
            iconView.setImageResource(R.drawable.task_living_popup_image_openbox);
        }
    }

    public void showDialog(FragmentActivity activity) {
        // Uses the platform fragment manager because this class extends
        // android.app.DialogFragment; the tag is empty.
        show(activity.getFragmentManager(), "");
        showing = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onDismiss runs for every way the dialog closes, so the flag is cleared for the close
        // icon, a state-0 tap and a system dismissal alike.
        showing = false;
        super.onDismiss(dialog);
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setActionListener(TaskActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCloseListener(TaskCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface TaskActionListener {
        void onAction();
    }

    public interface TaskCloseListener {
        void onClose();
    }
}
