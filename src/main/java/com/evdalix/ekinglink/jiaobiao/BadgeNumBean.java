package com.evdalix.ekinglink.jiaobiao;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Unread count of one light-app module, as last reported by the server.
 */
@Table(name = "BadgeNumBean")
public class BadgeNumBean {

    @Column(name = "_id", isId = true, autoGen = true)
    private long _id;

    @Column(name = "moduleId")
    private String moduleId = "";

    @Column(name = "unReadNum")
    private int unReadNum;

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }
}
