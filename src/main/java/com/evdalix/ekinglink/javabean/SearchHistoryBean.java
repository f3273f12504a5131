/*
 * One saved search record in the tb_SreachUserBean table, made Serializable with a fixed
 * serialVersionUID.
 */
package com.evdalix.ekinglink.javabean;

import com.evdalix.ekinglink.base.BaseSerializable;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "tb_SreachUserBean")
public class SearchHistoryBean extends BaseSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

    /**
     * autoGen is true, so the database assigns _id when the row is inserted.
     */
    @Column(name = "_id", isId = true, autoGen = true)
    private long _id;

    /**
     * The word and time fields default to empty strings, so an unset bean stores "" rather than
     * null.
     */
    @Column(name = "sreachWord")
    private String sreachWord="";

    @Column(name = "sreachTime")
    private String sreachTime="";

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getSreachWord() {
        return sreachWord;
    }

    public void setSreachWord(String sreachWord) {
        this.sreachWord = sreachWord;
    }

    public String getSreachTime() {
        return sreachTime;
    }

    public void setSreachTime(String sreachTime) {
        this.sreachTime = sreachTime;
    }
}
