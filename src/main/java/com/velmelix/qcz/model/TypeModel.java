package com.velmelix.qcz.model;

import org.litepal.crud.DataSupport;

/**
 * A task type ("funtype"). LitePal writes its row id into a field named id on save(), so the
 * server's id is kept in typeId behind getId/setId.
 */
public class TypeModel extends DataSupport {

    /**
     * A column in the local table; renaming it leaves existing rows unread.
     */
    private int typeId;
    private String name;
    private int count;
    private long createtime;
    private int state;

    public int getId() {
        return typeId;
    }

    /**
     * Parsers calling setId(serverId) write typeId and never touch LitePal's row id.
     */
    public void setId(int id) {
        this.typeId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setState(int state) {
        this.state = state;
    }
}
