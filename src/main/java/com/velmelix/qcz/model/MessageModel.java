/*
 * Plain data holder for one message, filled through setters with no logic between setter and
 * getter. receiverId, senderId and msgType can be set but have no getters here; sender carries the
 * full User beside the bare senderId, and the two are set independently.
 */
package com.velmelix.qcz.model;

/**
 * One message of the message list.
 */
public class MessageModel {

    private int messageId;
    private User sender;
    private int receiverId;
    private int senderId;
    private String title;
    /**
     * badgeCount and readState are plain ints that read 0 until set.
     */
    private int badgeCount;
    private int msgType;
    private int readState;
    /**
     * body and title are null until set.
     */
    private String body;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
