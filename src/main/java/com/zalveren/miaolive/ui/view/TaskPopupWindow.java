/*
 * Shows a bottom popup with the user's tasks: a placeholder when TaskManager reports none,
 * otherwise a row of title tabs above a horizontal RecyclerView. Tabs and list share state: each
 * tab's tag holds its title, and a click updates selectedTitle and selectedType, refills the
 * shared tasks list from tasksByTitle and notifies the adapter, which binds items from that list.
 * Tapping an item opens one reused TaskDetailDialogFragment, whose close callback dismisses the
 * popup. Timer events arrive through EventBus from construction until dismiss and refresh the
 * countdown shown on type-4 tasks.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.login.LoginType;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.ui.fragment.TaskDetailDialogFragment;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.TimeFormatter;
import com.zalveren.miaolive.model.event.EventTimerTimeChange;
import com.zalveren.miaolive.model.mytask.MyTask;
import com.zalveren.miaolive.model.mytask.TaskType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class TaskPopupWindow extends PopupWindow implements View.OnClickListener,TaskDetailDialogFragment.TaskCloseListener {

    private LinearLayout titleLayout;
    private List<TaskType> taskTypes;
    /**
     * Task lists keyed by tab title, looked up with the exact title string stored in each tab's
     * tag.
     */
    private HashMap<String, List<MyTask.EveryDayTask>> tasksByTitle;
    /**
     * The one list instance the adapter reads; it is cleared and refilled in place, never
     * replaced, so the adapter always sees the selected tab's tasks.
     */
    private List<MyTask.EveryDayTask> tasks = new ArrayList<>();
    /**
     * Type of the selected tab. A value of 4 switches bindHolder to countdown text and local
     * icons, and lets timer events refresh the list. It stays 0 in the no-task layout.
     */
    private int selectedType;
    private String selectedTitle = "";
    private TaskAdapter adapter;
    private View anchorView;
    private FragmentActivity activity;
    private TaskDetailDialogFragment taskDialog;
    /**
     * Id and remaining seconds from the latest timer event; only the item whose id equals
     * timerTaskId shows the countdown.
     */
    private int timerTaskId;
    private int currentTime;
    private TaskDetailDialogFragment.TaskActionListener listener;
    private View contentView;

    public TaskPopupWindow(FragmentActivity context, View anchorView) {
        super(context);
        this.anchorView = anchorView;
        // Registered here and unregistered in dismiss, so timerChange runs for the whole life of
        // the popup.
        EventBus.getDefault().register(this);
        boolean hasTask = TaskManager.getInstance().hasTask();
        activity = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DeviceUtils.dpToPx(context, 150));
        setFocusable(true);
        setOutsideTouchable(true);
        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (hasTask) {
            tasksByTitle = TaskManager.getInstance().getTaskMap();
            // Copies the types into a new list, so the type-4 removal below leaves TaskManager's
            // own list untouched.
            taskTypes = new ArrayList<>();
            taskTypes.addAll(TaskManager.getInstance().getTaskData().getTaskType());

            int loginType = UserSession.getInstance().getUser().getLoginType();
            // The type-4 tab is kept only when notifications are disabled and the login type is
            // FACEBOOK; otherwise it is dropped.
            if (AppHolder.getInstance().isNotifyEnabled() || loginType != LoginType.FACEBOOK) {
                //移除类型为4的任务分类
                Iterator<TaskType> iterator = taskTypes.iterator();
                // Removes through the iterator, because removing from the list inside a for-each
                // loop would throw ConcurrentModificationException.
                while (iterator.hasNext()) {
                    TaskType taskType = iterator.next();
                    int type = taskType.getType();
                    if (type == 4) {
                        iterator.remove();
                    }
                }
            }
            showTaskView(context);
        } else {//没任务
            showNoTaskView(context);
        }

    }

    private void showNoTaskView(Context context) {
        // Placeholder with a tip and a cat image on a half-black background. The adapter and
        // titleLayout stay null in this layout, so refreshTask returns early.
        contentView = LayoutInflater.from(context).inflate(R.layout.no_task_layout, null);
        contentView.setBackgroundColor(context.getResources().getColor(R.color.black_50));
        TextView tvTip = contentView.findViewById(R.id.tv_tip);
        tvTip.setTextColor(Color.WHITE);
        ImageView imageView = contentView.findViewById(R.id.iv_cat);
        imageView.setImageResource(R.drawable.task_living_image_cat);
        setContentView(contentView);
    }

    private void showTaskView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.hava_task_layout, null);

        titleLayout = contentView.findViewById(R.id.ll_title);
        if (taskTypes != null && taskTypes.size() > 0) {
            tasks.clear();
            // With only one tab the highlight is skipped, so its title keeps the dimmed white_60
            // color and its underline stays hidden.
            boolean multi = taskTypes.size() > 1;
            for (int i = 0; i < taskTypes.size(); i++) {
                TaskType taskType = taskTypes.get(i);
                String title = taskType.getTitle();
                LinearLayout tabTitle = createTitleTab(title);
                titleLayout.addView(tabTitle);
                // The first tab starts selected, and its type and title fill the list before the
                // adapter is created.
                if (i == 0) {
                    selectedType = taskType.getType();
                    selectedTitle = title;
                    // tasksByTitle must hold a list for every tab title, because addAll throws
                    // NullPointerException on a missing one. The same holds in onClick and
                    // refreshTask.
                    tasks.addAll(tasksByTitle.get(selectedTitle));
                    if (multi) {
                        TextView tv = (TextView) tabTitle.getChildAt(0);
                        tv.setTextColor(Color.WHITE);
                        View line = tabTitle.getChildAt(1);
                        line.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Horizontal list of task cards, backed by the tasks list filled above.
        RecyclerView recyclerView = contentView.findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);
        setContentView(contentView);
    }

    /**
     * Builds one tab with zero width and weight 1, so all tabs split the row equally. The title
     * TextView is child 0 and the underline is child 1; showTaskView and onClick find them by
     * those indexes. The tag holds the title that onClick looks up in tasksByTitle.
     */
    public LinearLayout createTitleTab(String text) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        linearLayout.setLayoutParams(params);
        linearLayout.setTag(text);
        linearLayout.setOnClickListener(this);
        TextView tvTitle = new TextView(activity);
        tvTitle.setTextSize(15);
        tvTitle.setText(text);
        tvTitle.setTextColor(activity.getResources().getColor(R.color.white_60));
        tvTitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        contentParams.gravity = Gravity.CENTER;
        contentParams.weight = 1;
        tvTitle.setLayoutParams(contentParams);
        View lineView = new View(activity);
        lineView.setVisibility(View.INVISIBLE);
        lineView.setBackgroundResource(R.drawable.bg_white);
        // The underline is 70dp wide and 3 pixels tall, and stays invisible until its tab is
        // selected.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(activity, 70), 3);
        lineParams.gravity = Gravity.CENTER;
        lineParams.bottomMargin = DeviceUtils.dpToPx(activity, 1);
        lineView.setLayoutParams(lineParams);
        linearLayout.addView(tvTitle);
        linearLayout.addView(lineView);
        return linearLayout;
    }


    /**
     * Opens the detail dialog for a tapped task, reusing one fragment instance; a tap while it is
     * showing is ignored. The arguments carry the trimmed name, content and title (the title under
     * the "reward" key), plus status, id and type.
     */
    private void showTaskDialog(MyTask.EveryDayTask task) {

        if (task == null) return;
        if (taskDialog == null) {
            taskDialog = new TaskDetailDialogFragment();
        }
        if (taskDialog.isShowing()) return;
        Bundle bundle = new Bundle();
        bundle.putString("title", new String(task.name).trim());
        bundle.putString("content", new String(task.content).trim());
        bundle.putString("reward", new String(task.title).trim());
        bundle.putInt("state", task.task_status);
        bundle.putInt("taskId", task.id);
        bundle.putInt("type", task.type);
        taskDialog.setArguments(bundle);
        // Listeners are attached again on every show, so the latest one from setListener is used
        // and closing the dialog calls onClose.
        taskDialog.showDialog(activity);
        if (taskDialog != null) {
            taskDialog.setActionListener(listener);
            taskDialog.setCloseListener(this);
        }
    }

    /**
     * Refills the list for the given title without changing selectedTitle, selectedType or the tab
     * highlight. It returns at once when the no-task layout is showing, since no adapter exists
     * then.
     */
    public void refreshTask(String title) {
        if(adapter==null) return;
        tasks.clear();
        tasks.addAll(tasksByTitle.get(title));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        String title = (String) v.getTag();
        // Tapping the tab that is already selected does nothing.
        if (selectedTitle.equals(title)) return;
        selectedTitle = title;
        // Finds the type of the tapped title; if several types share a title, the last match wins.
        for (TaskType tt : taskTypes) {
            if (tt.getTitle().equals(selectedTitle)) {
                selectedType = tt.getType();
            }
        }
        int childCount = titleLayout.getChildCount();
        // Restyles every tab, matching the tapped view by identity: it gets white text and a
        // visible underline, and all the others get white_60 text and a hidden underline.
        for (int i = 0; i < childCount; i++) {
            View child = titleLayout.getChildAt(i);
            if (child instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) child;
                TextView tv = (TextView) linearLayout.getChildAt(0);
                if (linearLayout == v) {
                    tv.setTextColor(Color.WHITE);
                    View line = linearLayout.getChildAt(1);
                    line.setVisibility(View.VISIBLE);
                } else {
                    tv.setTextColor(activity.getResources().getColor(R.color.white_60));
                    View line = linearLayout.getChildAt(1);
                    line.setVisibility(View.INVISIBLE);
                }
            }
        }
        tasks.clear();
        tasks.addAll(tasksByTitle.get(title));
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void timerChange(EventTimerTimeChange timeChange) {
        // The fields are stored on the posting thread, and the adapter is notified on the UI
        // thread. Only the type-4 tab shows countdowns, so other tabs skip the refresh. The
        // no-task layout keeps selectedType at 0, so the null adapter is never reached.
        timerTaskId = timeChange.getId();
        currentTime = timeChange.getCurrentTime();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedType == 4) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void show() {
        if (!isShowing()) {
            // The slide-in animation starts on the content view before the popup is attached at
            // the bottom center of the anchor's window.
            contentView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_view_in));
            showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onClose() {
        // Closing the detail dialog also closes the popup, which unregisters it from EventBus.
        dismiss();
    }

    /**
     * Caches the icon, reward and description views of one task card.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private ImageView rewardEffect;
        private ImageView completeIcon;
        private TextView rewardText;
        private TextView descText;

        public TaskViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            rewardEffect = itemView.findViewById(R.id.iv_reward_effect);
            completeIcon = itemView.findViewById(R.id.iv_complete);
            rewardText = itemView.findViewById(R.id.tv_reward);
            descText = itemView.findViewById(R.id.tv_desc);
        }
    }

    private class TaskAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TaskViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TaskViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.hava_task_item_layout, parent, false);
            return new TaskViewHolder(view);
        }

        public void bindHolder(TaskViewHolder holder, int position) {
            // For type 4, the task whose id matches the latest timer event shows the countdown,
            // converted from seconds to milliseconds (90 becomes 90000 for the formatter). Other
            // type-4 tasks show their title, and other types show their name.
            MyTask.EveryDayTask task = tasks.get(position);
            if (selectedType == 4) {
                if (timerTaskId == task.getId()) {
                    holder.descText.setText(TimeFormatter.formatDurationMillis(currentTime * 1000));//需要显示倒计时
                } else {
                    holder.descText.setText(new String(task.title).trim());//需要显示活动说明
                }
            } else {
                holder.descText.setText(new String(task.name).trim());//需要显示任务说明
            }

            if (selectedType == 4) {
                //只显示vj100 500 1000表情
                if (task.getId() == 13) {
                    holder.icon.setImageResource(task.task_status == 2 ? R.drawable.watch_vj_100_get : R.drawable.watch_vj_100);
                } else if (task.getId() == 14) {
                    holder.icon.setImageResource(task.task_status == 2 ? R.drawable.watch_vj_500_get : R.drawable.watch_vj_500);

                } else if (task.getId() == 15) {
                    holder.icon.setImageResource(task.task_status == 2 ? R.drawable.watch_vj_1000_get : R.drawable.watch_vj_1000);

                }
            } else {
                // Other types load the trimmed picture URL through Fresco.
                Uri path = Uri.parse(new String(task.picUrl).trim());
                holder.icon.setImageURI(path);
            }
            // Clears any dimming that a recycled holder kept from a status-2 task, before the
            // current status is applied.
            holder.icon.setColorFilter(Color.TRANSPARENT);
            // Status 0 hides all markers, 1 shows the reward text and starts the reward animation,
            // and 2 shows the complete mark and dims the icon. Any other status leaves the
            // holder's previous visibility in place.
            if (task.task_status == 0) {
                holder.completeIcon.setVisibility(View.GONE);
                holder.rewardText.setVisibility(View.GONE);
                holder.rewardEffect.setVisibility(View.GONE);
            } else if (task.task_status == 1) {
                holder.completeIcon.setVisibility(View.GONE);
                holder.rewardText.setVisibility(View.VISIBLE);
                // The cast below expects the reward effect image in the item layout to hold an
                // AnimationDrawable.
                holder.rewardEffect.setVisibility(View.VISIBLE);
                ((AnimationDrawable) holder.rewardEffect.getDrawable()).start();
            } else if (task.task_status == 2) {
                holder.completeIcon.setVisibility(View.VISIBLE);
                holder.rewardText.setVisibility(View.GONE);
                holder.rewardEffect.setVisibility(View.GONE);
                holder.icon.setColorFilter(activity.getResources().getColor(R.color.black_50));
            }
            // Each bind sets a new listener that captures this task, so a recycled card opens the
            // dialog for its current task.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTaskDialog(task);
                }
            });
        }


        @Override
        public int getItemCount() {
            // Counts the shared tasks list, which onClick and refreshTask refill in place before
            // notifying.
            return tasks.size();
        }
    }

    @Override
    public void dismiss() {
        // Unregisters on every dismiss, including the one called from onClose.
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The listener is handed to the dialog only when an item is tapped, so it must be set before
     * then to take effect.
     */
    public void setListener(TaskDetailDialogFragment.TaskActionListener listener) {
        this.listener = listener;
    }
}
