/*
 * Mutable bean for one prize row, with a local checkstate flag for selection.
 */
package com.allarex.doulao.model;

/**
 * 我的奖品
 */
public class Prize {

    /**
     * Stored as a String, so compare it with equals("1"), not ==.
     */
    private String flag;// 奖品类型 "1"/"2"/"3"
    private String title;
    /**
     * Kept as plain text. Nothing here parses it.
     */
    private String time;
    private boolean checkstate;// 是否选中

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isCheckstate() {
        return checkstate;
    }

    public void setCheckstate(boolean checkstate) {
        this.checkstate = checkstate;
    }
}
