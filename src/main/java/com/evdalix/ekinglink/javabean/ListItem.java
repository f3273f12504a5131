/*
 * Describes one row of a mixed list: display strings, a type naming the kind of row, an arbitrary
 * payload and two boolean flags. New items default to type RECORD with both flags false.
 */
package com.evdalix.ekinglink.javabean;

public class ListItem {
    public enum ItemType {
        RECORD,
        LOCALUSER,
        PHONEUSER,
        CLEARRECORD,
        TITLE,
        CHAT,
        LIGHTAPP,
        NETWORKUSER,
        GROUP
    }

    private String title;
    private String subtitle;
    private String text;
    private String plainText;
    // 扩展数据对象
    private Object data;
    private String tag;
    private ItemType type = ItemType.RECORD;
    /**
     * selected and checked are independent; nothing here sets one from the other.
     */
    private boolean selected = false;
    private boolean checked = false; //表示是否已选中

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public String getPlainText() {
        return plainText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setChecked(boolean checked) {

        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
