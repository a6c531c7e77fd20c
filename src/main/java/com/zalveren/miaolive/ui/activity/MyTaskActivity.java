/*
 * Shows the daily sign-in row and grouped task lists taken from TaskManager's task data, and keeps
 * them current through EventBus. onCreate reads whether tasks exist before calling super.onCreate,
 * and initContent uses that flag to pick the layout; with no tasks only a placeholder is shown.
 * Pull-to-refresh and the sign and claim buttons send socket requests. Replies arrive as MyTask
 * events, which rebuild every task group, or as Reward events, which either mark a task claimed
 * and repost the task data or play the sign-in coin animation. Type-4 groups are dropped unless
 * the login type is FACEBOOK.
 */
package com.zalveren.miaolive.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.login.LoginType;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.model.mytask.MyTask;
import com.zalveren.miaolive.model.mytask.Reward;
import com.zalveren.miaolive.model.mytask.SignInfo;
import com.zalveren.miaolive.model.mytask.TaskType;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyTaskActivity extends BaseActivity {

    /**
     * Fixed in onCreate; when it is false, initContent looks up no views, so every view field
     * below stays null.
     */
    private boolean hasTask;
    /**
     * Read by initContent; onEvent(MyTask) receives its data as a parameter with the same name and
     * does not replace this field.
     */
    private MyTask taskData;
    /**
     * Filtered copy of the server's task types; claim click handlers look up group titles in it,
     * so it is refilled whenever the groups are rebuilt.
     */
    private List<TaskType> taskTypes;
    private RelativeLayout signLayout;
    /**
     * Read in initContent; onEvent(MyTask) reuses it to apply the same type-4 filter.
     */
    private int loginType;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout taskContainer;
    private TextView contentText, maxCoinText, stateText, coinTipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hasTask and taskData are read before super.onCreate, so they are already set when the
        // base class's creation step runs.
        hasTask = TaskManager.getInstance().hasTask();
        // Registration happens even without tasks, so events can arrive while the view fields are
        // null; the handlers check hasTask where they touch views.
        EventBus.getDefault().register(this);
        if (hasTask) {
            taskData = TaskManager.getInstance().getTaskData();
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public String getTitleText() {
        return getString(R.string.my_task);
    }

    @Override
    public void initContent() {
        // Without tasks only the placeholder layout is set and no views are looked up.
        setContentView(hasTask ? R.layout.my_task_layout : R.layout.no_task_layout);
        if (!hasTask) {
            return;
        }
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_primary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks the socket for fresh task info; the spinner is stopped in onEvent(MyTask)
                // when the reply is posted.
                BaseSocket.getInstance().getTaskInfo();
            }
        });

        signLayout = findViewById(R.id.ry_sign);
        loginType = UserSession.getInstance().getUser().getLoginType();
        // Login type FACEBOOK hides the sign-in row. Type-4 tasks are kept only for that same login
        // type, further down.
        if (loginType == LoginType.FACEBOOK) {
            signLayout.setVisibility(View.GONE);
        }
        ImageView taskIcon = findViewById(R.id.iv_task_icon);
        // The sign-in row reuses the task item ids, with a fixed icon and title.
        taskIcon.setImageResource(R.drawable.task_icon_sign);
        TextView taskTitle = findViewById(R.id.tv_title);
        taskTitle.setText(R.string.sign_in);
        contentText = findViewById(R.id.tv_content);
        maxCoinText = findViewById(R.id.tv_max_coin);
        stateText = findViewById(R.id.tv_state);
        coinTipText = findViewById(R.id.tv_coin_tip);

        // Fills the day count, the maximum coin and the button state from the snapshot taken in
        // onCreate.
        SignInfo signInfo = taskData.getSignInfo();
        updateSignInfo(signInfo.getSignDay(), signInfo.getSignState(), signInfo.getMaxCoin());

        taskContainer = findViewById(R.id.ll_task);
        // The type list is read from TaskManager again, while each group's tasks below come from
        // taskData's map, keyed by the type title.
        List<TaskType> types = TaskManager.getInstance().getTaskData().getTaskType();
        taskTypes = new ArrayList<>();
        // The list is copied so that the filter below removes entries only from this copy, not
        // from the manager's list.
        taskTypes.addAll(types);
        // Type 4 tasks are only listed for login type FACEBOOK
        if (loginType != LoginType.FACEBOOK) {
            // Iterator.remove is used because removing from the list inside a for-each loop would
            // throw ConcurrentModificationException.
            Iterator<TaskType> it = taskTypes.iterator();
            while (it.hasNext()) {
                TaskType next = it.next();
                if (next.getType() == 4) {
                    it.remove();
                }
            }
        }
        if (taskTypes != null && taskTypes.size() > 0) {
            for (TaskType type : taskTypes) {
                // Groups appear in taskTypes order, and each group shows the map entry under its
                // own title.
                taskContainer.addView(createTaskGroup(type.getTitle(), taskData.getTaskMap().get(type.getTitle())));
            }
        }
    }

    /**
     * Builds one card in code: a small grey title, a hairline divider, then a RecyclerView of the
     * given tasks. The card gets 5 dp side margins, 10 dp top and bottom margins and 10 dp
     * horizontal padding, all converted to pixels with DeviceUtils.dpToPx.
     */
    private LinearLayout createTaskGroup(String title, List<MyTask.EveryDayTask> value) {
        int padding = DeviceUtils.dpToPx(this, 5);
        int pad = DeviceUtils.dpToPx(this, 10);
        int higth = DeviceUtils.dpToPx(this, 0.5f);
        LinearLayout cur = new LinearLayout(this);
        cur.setOrientation(LinearLayout.VERTICAL);
        cur.setPadding(pad,0,pad,0);
        cur.setBackgroundResource(R.drawable.bg_white);
        // Created as LinearLayout.LayoutParams and cast back for setMargins, since plain
        // ViewGroup.LayoutParams has no margins.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) layoutParams).setMargins(padding, pad, padding, pad);
        cur.setLayoutParams(layoutParams);

        TextView titleTitle = new TextView(this);
        titleTitle.setPadding(0, padding, 0, padding);
        titleTitle.setTextSize(12);
        titleTitle.setText(title);
        titleTitle.setTextColor(getResources().getColor(R.color.black_50));
        titleTitle.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        View line = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, higth);
        line.setBackgroundResource(R.color.black_10);
        line.setLayoutParams(params);

        // Each group gets its own RecyclerView and adapter, sized to wrap its rows inside the
        // card.
        RecyclerView taskContent = new RecyclerView(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        taskContent.setLayoutManager(mLayoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this,
                ((LinearLayoutManager) mLayoutManager).getOrientation());
        mDividerItemDecoration.setDividerColor(getResources().getColor(R.color.black_10));
        mDividerItemDecoration.setDividerHeight(higth);
        // No divider is drawn after the last row, so the card ends at its own edge.
        mDividerItemDecoration.setShowLastDivider(false);

        taskContent.addItemDecoration(mDividerItemDecoration);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        taskContent.setPadding(padding,0,padding,0);
        taskContent.setLayoutParams(layoutParams2);
        taskContent.setAdapter(new TaskAdapter(value));

        cur.addView(titleTitle);
        cur.addView(line);
        cur.addView(taskContent);
        return cur;
    }

    /**
     * Rebuilds the screen from a new snapshot on the main thread: it stops the refresh spinner,
     * updates the sign row, removes the groups and adds them again. Sign info and the task map
     * come from this event, but the type list comes from TaskManager, so both are expected to
     * describe the same snapshot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyTask taskData) {
        if (!hasTask) {
            return;
        }
        refreshLayout.setRefreshing(false);

        SignInfo signInfo = taskData.getSignInfo();
        updateSignInfo(signInfo.getSignDay(), signInfo.getSignState(), signInfo.getMaxCoin());

        // Remove every task group after the first child
        int childCount = taskContainer.getChildCount();
        // Index 1 is removed on each pass, so with 4 children the loop runs 3 times and leaves
        // only the sign-in row.
        for (int i = childCount;i>1;i--){
            taskContainer.removeViewAt(1);
        }
        List<TaskType> types = TaskManager.getInstance().getTaskData().getTaskType();
        if (taskTypes == null) {
            taskTypes = new ArrayList<>();
        }
        // Cleared before refilling so that no type from the previous snapshot remains.
        taskTypes.clear();
        taskTypes.addAll(types);

        if (loginType != LoginType.FACEBOOK) {
            Iterator<TaskType> it = taskTypes.iterator();
            while (it.hasNext()) {
                TaskType next = it.next();
                if (next.getType() == 4) {
                    it.remove();
                }
            }
        }
        if (taskTypes != null && taskTypes.size() > 0) {
            for (TaskType type : taskTypes) {
                taskContainer.addView(createTaskGroup(type.getTitle(), taskData.getTaskMap().get(type.getTitle())));
            }
        }
    }

    /**
     * A non-zero type is matched against task ids: the first matching task in any group is set to
     * status 2 with the reward coin, and the whole task data is reposted. That rebuilds the groups
     * through onEvent(MyTask), so the row binds as claimed and plays its coin tip. Type 0 updates
     * the sign-in row instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Reward reward) {
        if (reward.getType() != 0) {
            Iterator<Map.Entry<String, List<MyTask.EveryDayTask>>> iterator = TaskManager.getInstance().getTaskData().getTaskMap().entrySet().iterator();
            while (iterator.hasNext()) {
                List<MyTask.EveryDayTask> value = iterator.next().getValue();
                for (MyTask.EveryDayTask task : value) {
                    if (task.id == (reward.getType())) {
                        task.task_status = 2;
                        task.setCoin(reward.getCoin());
                        EventBus.getDefault().post(TaskManager.getInstance().getTaskData());
                        // Returning here stops at the first match, so a task with the same id in a
                        // later group is left unchanged.
                        return;
                    }
                }
            }
            // With no matching id nothing changes, and the sign row is not touched.
            return;
        }

        // Type 0 without tasks: the sign views were never looked up, so there is nothing to
        // update.
        if (!hasTask) {
            return;
        }
        coinTipText.setText(getResources().getString(R.string.add_coin_tip, reward.getCoin()));
        // The tip rises 45 dp over 1000 ms. The fade is chained with before, so it starts when the
        // rise ends, then waits its 500 ms delay: the fade runs from 1500 ms to 2000 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(coinTipText, "translationY", 0, -DeviceUtils.dpToPx(MyTaskActivity.this, 45)).setDuration(1000);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(coinTipText, "alpha", 1, 0).setDuration(500);
        alphaAnim.setStartDelay(500);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animator1).before(alphaAnim);
        animSet.start();

        stateText.setEnabled(false);
        stateText.setText(R.string.signed);
        // The new day count comes from TaskManager, not from the reward.
        contentText.setText(getResources().getString(R.string.sign_day, TaskManager.getInstance().getSignDay()));
    }

    /**
     * A signState of 0 shows an enabled sign-in button whose click sends userSign over the socket;
     * any other value shows a disabled signed label.
     */
    private void updateSignInfo(int signDay, int signState, int maxCoin) {
        contentText.setText(getResources().getString(R.string.sign_day, signDay));
        maxCoinText.setText(getResources().getString(R.string.max_coin, maxCoin));
        if (signState == 0) {
            stateText.setEnabled(true);
            stateText.setText(R.string.sign_in);
            stateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseSocket.getInstance().userSign();
                }
            });
        } else {
            stateText.setEnabled(false);
            stateText.setText(R.string.signed);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching the views of a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean useToolbar() {
        return true;
    }

    /**
     * Holds one task row's views, found with the same ids that the sign-in row uses in the
     * activity layout.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView iconView;
        private TextView titleView;
        private TextView contentView;
        private TextView maxCoinView;
        private TextView stateView;
        private TextView coinTipView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_task_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            maxCoinView = itemView.findViewById(R.id.tv_max_coin);
            stateView = itemView.findViewById(R.id.tv_state);
            coinTipView = itemView.findViewById(R.id.tv_coin_tip);
        }
    }

    /**
     * Keeps the given list by reference and binds each row according to its task status.
     */
    private class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {

        private List<MyTask.EveryDayTask> tasks;

        public TaskAdapter(List<MyTask.EveryDayTask> value) {
            tasks = value;
        }

        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(MyTaskActivity.this);
            View taskItem = inflater.inflate(R.layout.my_task_item_layout, parent, false);
            return new TaskViewHolder(taskItem);
        }

        @Override
        public void onBindViewHolder(@NonNull final TaskViewHolder holder, final int position) {
            MyTask.EveryDayTask task = tasks.get(position);

            // Type-4 tasks get a local icon chosen by id 13, 14 or 15, and any other id of that
            // type leaves the icon unchanged; other types load picUrl as a URI.
            if (task.type == 4) {
                if (task.getId() == 13) {
                    holder.iconView.setImageResource(R.drawable.watch_vj_100);
                } else if (task.getId() == 14) {
                    holder.iconView.setImageResource(R.drawable.watch_vj_500);
                } else if (task.getId() == 15) {
                    holder.iconView.setImageResource(R.drawable.watch_vj_1000);
                }
            } else {
                Uri uri = Uri.parse(new String(task.picUrl).trim());
                holder.iconView.setImageURI(uri);
            }
            // Each text is copied with new String and trimmed before display; maxCoinView shows
            // the task's title field.
            holder.titleView.setText(new String(task.name).trim());
            holder.contentView.setText(new String(task.content).trim());
            holder.maxCoinView.setText(new String(task.title).trim());
            // The type is stored as the tag so that the click handler can find the group title.
            holder.stateView.setTag(task.type);

            // Status 0 shows "going" disabled with no background, status 1 shows an enabled "get"
            // button, and status 2 shows a disabled "already_get".
            if (task.task_status == 0) {
                holder.stateView.setText(R.string.going);
                holder.stateView.setEnabled(false);
                holder.stateView.setTextColor(getResources().getColor(R.color.color_primary));
                holder.stateView.setBackgroundColor(0);
            } else if (task.task_status == 1) {
                holder.stateView.setText(R.string.get);
                holder.stateView.setEnabled(true);
                holder.stateView.setTextColor(getResources().getColor(R.color.white_80));
                holder.stateView.setBackgroundResource(R.drawable.bg_task_sign);
                holder.stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Maps the tag type back to its group title, reads the id at this row's
                        // bound position in that group from TaskManager's current map, and asks
                        // the socket for the reward.
                        String task_Title = "";
                        Iterator<TaskType> iterator = taskTypes.iterator();
                        while (iterator.hasNext()) {
                            TaskType taskType = iterator.next();
                            if (taskType.getType() == (int) v.getTag()) {
                                task_Title = taskType.getTitle();
                                break;
                            }
                        }
                        int id = TaskManager.getInstance().getTaskData().getTaskMap().get(task_Title).get(position).id;

                        BaseSocket.getInstance().getTaskWard(id);

                    }
                });
            } else if (task.task_status == 2) {
                holder.stateView.setText(R.string.already_get);
                holder.stateView.setEnabled(false);
                holder.stateView.setTextColor(getResources().getColor(R.color.white_80));
                holder.stateView.setBackgroundResource(R.drawable.bg_task_sign);

                // A positive coin means onEvent(Reward) just set it; the tip animates once (rise
                // until 1000 ms, fade from 1500 to 2000 ms), and resetting the coin to 0 keeps a
                // later rebind from replaying it.
                if (task.getCoin() > 0) {
                    holder.coinTipView.setText(getResources().getString(R.string.add_coin_tip, task.getCoin()));
                    ObjectAnimator animator = ObjectAnimator.ofFloat(holder.coinTipView, "translationY", 0, -DeviceUtils.dpToPx(MyTaskActivity.this, 45)).setDuration(1000);
                    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(holder.coinTipView, "alpha", 1, 0).setDuration(500);
                    alphaAnim.setStartDelay(500);
                    AnimatorSet set = new AnimatorSet();
                    set.play(animator).before(alphaAnim);
                    set.start();
                    task.setCoin(0);
                }
            }
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }
    }
}
