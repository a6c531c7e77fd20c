/*
 * Groups daily tasks under category titles and tracks sign-in state in order to count the tasks
 * still open. putTaskTitle must run first, because put files a task only under a registered
 * category whose type matches; a task with no matching category is dropped. taskMap is keyed by
 * title, not by type number. clear resets sign-in state, categories and tasks together.
 */
package com.zalveren.miaolive.model.mytask;

import com.zalveren.miaolive.util.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTask {
    private HashMap<String, List<EveryDayTask>> taskMap;
    private List<TaskType> taskTypeList;

    private SignInfo signInfo;

    public MyTask() {
        taskMap = new HashMap<>();
        taskTypeList = new ArrayList<>();
        signInfo = new SignInfo();
    }

    /**
     * An existing category of the same type is removed and a new one appended, so a retitled
     * category moves to the end; for example, (1,"A"),(2,"B") then putTaskTitle(1,"C") gives
     * (2,"B"),(1,"C"). Tasks already stored under "A" stay under that key. The loop breaks
     * immediately after the change to the list.
     */
    public void putTaskTitle(int type, String title) {
        boolean repeat = false;
        if (taskTypeList != null && taskTypeList.size() > 0) {
            for (TaskType taskType : taskTypeList) {
                if (taskType.getType() == type) {
                    taskTypeList.remove(taskType);
                    taskTypeList.add(new TaskType(type, title));
                    repeat = true;
                    break;
                }
            }
        }

        if (!repeat) {
            taskTypeList.add(new TaskType(type, title));
        }
    }

    //type区分任务是属于哪个分组
    public void put(EveryDayTask everyDayTask) {
        if (everyDayTask == null) {
            return;
        }

        // Each category whose type matches gets the task under its title; with no match, nothing
        // is stored.
        for (TaskType type : taskTypeList) {
            if (type.getType() != everyDayTask.type) continue;

            String title = type.getTitle();
            if (taskMap.containsKey(title)) {
                List<EveryDayTask> everyDayTaskList = taskMap.get(title);
                // A task with the same id is removed before the new one is appended, so an update
                // replaces the old entry and moves it to the end.
                for (EveryDayTask task : everyDayTaskList) {
                    if (task.getId() == everyDayTask.getId()) {
                        everyDayTaskList.remove(task);
                        break;
                    }
                }

                everyDayTaskList.add(everyDayTask);
            } else {
                List<EveryDayTask> everyDayTaskList = new ArrayList<>();
                everyDayTaskList.add(everyDayTask);
                taskMap.put(title, everyDayTaskList);
            }

        }


    }

    public HashMap<String, List<EveryDayTask>> getTaskMap() {
        return taskMap;
    }

    /**
     * Counts every task whose status is not 2, plus one for sign-in when shouldAddOne is set and
     * signState is not 1. It returns 0 while no sign-in state is loaded. For example, signState 0,
     * shouldAddOne true and task statuses 0, 1, 2 give 1 + 2 = 3.
     */
    public int getNoTaskMessage(boolean shouldAddOne) {
        if (!signInfo.haveTask()) {
            return 0;
        }

        int count = shouldAddOne && signInfo.getSignState() != 1 ? 1 : 0;
        for (Map.Entry<String, List<EveryDayTask>> entry : getTaskMap().entrySet())
        {
            List<EveryDayTask> tasks = entry.getValue();
            if (tasks == null || tasks.size() == 0) {
                continue;
            }
            for (EveryDayTask task : tasks)
            {
                if (task.task_status != 2) {
                    count++;
                }
            }
        }
        return count;
    }

    public SignInfo getSignInfo() {
        return signInfo;
    }

    public List<TaskType> getTaskType() {
        return taskTypeList;
    }

    public void setSignInfo(int signState, int signDay, int maxCoin) {
        signInfo.setSignState(signState);
        signInfo.setMaxCoin(maxCoin);
        signInfo.setSignDay(signDay);
    }

    public boolean haveTask() {
        return signInfo != null && signInfo.haveTask();
    }

    /**
     * signInfo.clear resets only the sign state and day, so maxCoin survives.
     */
    public void clear() {
        signInfo.clear();
        taskTypeList.clear();
        taskMap.clear();
    }

    //判断是否已经完成
    public boolean isComplete() {
        for (Map.Entry<String, List<EveryDayTask>> entry : getTaskMap().entrySet())
        {
            List<EveryDayTask> tasks = entry.getValue();
            if (tasks == null || tasks.size() == 0) {
                continue;
            }
            for (EveryDayTask task : tasks)
            {
                if (task.task_status != 2) {//0 未完成 1 已完成 2已领取
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True at the first task with status 1; false for an empty map or when every task is 0 or 2.
     */
    public boolean isCanGetReward() {
        for (Map.Entry<String, List<EveryDayTask>> entry : getTaskMap().entrySet())
        {
            List<EveryDayTask> tasks = entry.getValue();
            if (tasks == null || tasks.size() == 0) {
                continue;
            }
            for (EveryDayTask task : tasks)
            {
                if (task.task_status == 1) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Decodes one task from a fixed binary layout and is the type stored in taskMap. coin is not
     * part of that layout and is set separately.
     */
    public static class EveryDayTask {
        public int id;
        public int completion;
        public int allCpt;
        public int task_status;
        public int startTime;
        public byte[] content;
        public byte[] name;
        public byte[] picUrl;
        public byte[] title;
        public int type;//区分类型
        private int coin;

        public EveryDayTask() {
            content = new byte[128];
            name = new byte[64];
            picUrl = new byte[200];
            title = new byte[64];
        }

        /**
         * Five ints sit at offsets 0 to 16. Each byte field copies its array's length, so content
         * spans 20-147, name 148-211, picUrl 212-411 and title 412-475, and type follows at 476
         * (20+128+64+200+64).
         */
        public void fillBuffer(byte[] data) {
            id = ByteUtils.readInt(data, 0);
            completion = ByteUtils.readInt(data, 4);
            allCpt = ByteUtils.readInt(data, 8);
            task_status = ByteUtils.readInt(data, 12);
            startTime = ByteUtils.readInt(data, 16);
            ByteUtils.copyBytes(data, 20, content, 0, content.length);
            ByteUtils.copyBytes(data, 148, name, 0, name.length);
            ByteUtils.copyBytes(data, 212, picUrl, 0, picUrl.length);
            ByteUtils.copyBytes(data, 412, title, 0, title.length);
            type = ByteUtils.readInt(data, 476);
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }
    }
}
