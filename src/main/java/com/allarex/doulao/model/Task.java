/*
 * Mutable bean for one task-centre entry, with a local flag for whether its details are expanded.
 * repeat and rewardType can be set but have no getters.
 */
package com.allarex.doulao.model;

/**
 * 任务中心的任务
 */
public class Task {

    private String img;
    /**
     * Any value other than 0 or 2 counts as done, so a new code falls into the done case unless it
     * is handled.
     */
    private int finishType;// 0 进行中，2 可以去做，其他 已完成
    private String message;// 详情
    private int taskCount;// 正在完成的人数
    private int repeat;
    private String rewardName;
    private String name;
    private int rewardType;
    private int rewardNum;
    private int taskNum;
    /**
     * Defaults to false. It is local display state, not task data.
     */
    private boolean is = false;// 是否展开详情

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getFinishType() {
        return finishType;
    }

    public void setFinishType(int finishType) {
        this.finishType = finishType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    /**
     * Named is(), so bean tools expecting isIs() will not see this property.
     */
    public boolean is() {
        return is;
    }

    public void setIs(boolean is) {
        this.is = is;
    }
}
