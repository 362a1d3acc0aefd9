/*
 * Mutable data holder for one comment: the commenter's id, name, image and gender, plus a time,
 * the text in note and a reply name in rToName. Values arrive through the setters, and toString
 * prints every field.
 */
package com.allarex.doulao.model;

public class Comment {
    private String comId;
    private String fromId;//评论人id
    private String fromName;
    private long time;
    private int fromGender;// 1：男 0：女
    private String note;// 评论日志
    private String fromImg;

    /**
     * Code is capitalised, unlike the other fields. It starts at 0 and is read and written only
     * through getCode and setCode.
     */
    private int Code = 0;
    /**
     * Accessed as getrToName and setrToName, with the lowercase r kept in both method names.
     */
    private String rToName;

    public Comment() {
        super();
    }

    public String getFromId() {
        return fromId;
    }



    public String getFromName() {
        return fromName;
    }



    public long getTime() {
        return time;
    }


    public int getFromGender() {
        return fromGender;
    }


    public String getNote() {
        return note;
    }


    public String getComId() {
        return comId;
    }

    public void setComId(String comId) {
        this.comId = comId;
    }


    public void setFromId(String fromId) {
        this.fromId = fromId;
    }



    public void setFromName(String fromName) {
        this.fromName = fromName;
    }



    public void setTime(long time) {
        this.time = time;
    }



    public void setFromGender(int fromGender) {
        this.fromGender = fromGender;
    }



    public void setNote(String note) {
        this.note = note;
    }

    public String getFromImg() {
        return fromImg;
    }

    public void setFromImg(String fromImg) {
        this.fromImg = fromImg;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getrToName() {
        return rToName;
    }

    public void setrToName(String rToName) {
        this.rToName = rToName;
    }

    /**
     * Prints Code last, after rToName, which is not the order in which the fields are declared.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "comId='" + comId + '\'' +
                ", fromId='" + fromId + '\'' +
                ", fromName='" + fromName + '\'' +
                ", time=" + time +
                ", fromGender=" + fromGender +
                ", note='" + note + '\'' +
                ", fromImg='" + fromImg + '\'' +
                ", rToName='" + rToName + '\'' +
                ", Code=" + Code +
                '}';
    }
}
