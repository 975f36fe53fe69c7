/*
 * Plain LitePal record for one task: extending DataSupport lets it be saved to and queried from
 * the local database, with each field stored as a column. It has no field named id, so the row id
 * LitePal assigns on save does not overwrite taskId. myFunId, info and iDay have setters only
 * here.
 */
package com.velmelix.qcz.model;

import org.litepal.crud.DataSupport;

/**
 * The user's task ("myfun"), stored locally for the task list and the reminder loop.
 */
public class TaskModel extends DataSupport {

    private int taskId;
    private int typeid;
    private int myFunId;
    /**
     * typeModel refers to another DataSupport class, which LitePal handles as an association
     * rather than a plain column; typeid and typeName are set separately and need not match it.
     */
    private TypeModel typeModel;
    private String typeName;
    private String datestr;
    private int totalDay;
    private String time;
    /**
     * isRound and roundValue are set independently; nothing here ties one to the other.
     */
    private int isRound;
    private String info;
    private String roundValue;
    private long createtime;
    private int iDay;
    private String lastRecord;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public void setMyFunId(int myFunId) {
        this.myFunId = myFunId;
    }

    public TypeModel getTypeModel() {
        return typeModel;
    }

    public void setTypeModel(TypeModel typeModel) {
        this.typeModel = typeModel;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDatestr() {
        return datestr;
    }

    public void setDatestr(String datestr) {
        this.datestr = datestr;
    }

    public int getTotalDay() {
        return totalDay;
    }

    public void setTotalDay(int totalDay) {
        this.totalDay = totalDay;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsRound() {
        return isRound;
    }

    public void setIsRound(int isRound) {
        this.isRound = isRound;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getRoundValue() {
        return roundValue;
    }

    public void setRoundValue(String roundValue) {
        this.roundValue = roundValue;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setiDay(int iDay) {
        this.iDay = iDay;
    }

    public String getLastRecord() {
        return lastRecord;
    }

    public void setLastRecord(String lastRecord) {
        this.lastRecord = lastRecord;
    }
}
