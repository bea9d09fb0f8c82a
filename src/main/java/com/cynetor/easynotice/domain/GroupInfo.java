/*
 * A serializable holder for a chat group's ID, its announcement text and time, and its QR join
 * data with an expiry time. It has plain getters and setters.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 环信群信息
 */

public class GroupInfo implements Serializable{
    private String id;  //群组ID
    private String noticeBoard; //公告
    private long noticeBoardTime;   //公告时间
    private String qr;  //群二维码加入信息
    private long qrExpirationTime;  //群二维码加入信息过期时间


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNoticeBoard() {
        return noticeBoard;
    }

    public void setNoticeBoard(String noticeBoard) {
        this.noticeBoard = noticeBoard;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public long getQrExpirationTime() {
        return qrExpirationTime;
    }

    /**
     * The value is stored as given, with no check against the current time.
     */
    public void setQrExpirationTime(long qrExpirationTime) {
        this.qrExpirationTime = qrExpirationTime;
    }

    public long getNoticeBoardTime() {
        return noticeBoardTime;
    }

    public void setNoticeBoardTime(long noticeBoardTime) {
        this.noticeBoardTime = noticeBoardTime;
    }
}
