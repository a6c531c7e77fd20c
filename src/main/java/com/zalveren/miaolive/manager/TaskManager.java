/*
 * Single shared wrapper around one MyTask that holds sign-in data, daily tasks grouped under
 * string keys, and task titles. Callers fill it through setSignInfo, addTask and setTaskTitle and
 * then query it, and LoginManager.logout clears it.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.model.mytask.MyTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskManager {
    private static TaskManager instance;
    private MyTask taskData;

    /**
     * The task the user last selected, set through setCurrentTask.
     */
    private MyTask.EveryDayTask currentTask;//当前选中任务

    public TaskManager() {
        taskData = new MyTask();
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            // Double-checked lazy creation. The lock is the ConnectionManager class object rather
            // than this class.
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public boolean hasTask() {
        return taskData.haveTask();
    }

    public boolean isComplete() {
        return taskData.isComplete();
    }

    public boolean canGetReward() {
        return taskData.isCanGetReward();
    }

    public void setSignInfo(int signday, int todaysign, int everyAward) {
        taskData.setSignInfo(signday, todaysign, everyAward);
    }

    public void addTask(MyTask.EveryDayTask task) {
        taskData.put(task);
    }

    public void setTaskTitle(int taktype, String taktitle) {
        taskData.putTaskTitle(taktype, taktitle);
    }

    public HashMap<String, List<MyTask.EveryDayTask>> getTaskMap() {
        return taskData.getTaskMap();
    }

    public MyTask getTaskData() {
        return taskData;
    }

    public int getSignDay() {
        return taskData.getSignInfo().getSignDay();
    }

    public void setCurrentTask(MyTask.EveryDayTask task) {
        this.currentTask = task;
    }

    /**
     * Scans every group in HashMap order and returns the first task whose id matches, or null if
     * none does. If ids 5 appear under both "a" and "b", which one is returned depends on map
     * iteration order.
     */
    public MyTask.EveryDayTask findTaskById(int taskId) {
        for (Map.Entry<String, List<MyTask.EveryDayTask>> entry : taskData.getTaskMap().entrySet()) {
            List<MyTask.EveryDayTask> value = entry.getValue();
            // Null or empty groups are skipped.
            if (value != null && value.size() > 0) {
                for (MyTask.EveryDayTask everyDayTask : value) {
                    if (everyDayTask.getId() == taskId) {
                        return everyDayTask;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clears the MyTask contents but keeps the same MyTask object and leaves currentTask
     * unchanged.
     */
    public void clear() {
        taskData.clear();
    }
}
