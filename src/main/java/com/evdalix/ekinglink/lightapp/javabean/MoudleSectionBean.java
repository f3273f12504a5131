/*
 * One section of modules with an id, name, tag, selection text and an expanded flag.
 * getLimitedMoudles builds the list to show. A collapsed section with more than eight modules is
 * cut to its first nine, and the ninth is flagged as the "more" cell.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MoudleSectionBean {
    private String id;
    private String name; // 名称
    private String tag;
    /**
     * Kept as text; isSelected treats only "true" in any letter case as selected.
     */
    private String selected;//是否被选中
    private boolean expanded = false;
    /**
     * Has a setter only; no method of this class reads it.
     */
    private boolean hasMoudles = false;
    private List<LightAppItem> moudles = new ArrayList<>();
    public MoudleSectionBean() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSelected(){
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public void setHasMoudles(boolean hasMoudles) {
        this.hasMoudles = hasMoudles;
    }

    public List<LightAppItem> getMoudles() {
        return moudles;
    }

    public void setMoudles(List<LightAppItem> moudles) {
        this.moudles = moudles;
    }

    /**
     * With isInMoreMoudle true the section's own list is used and may be returned as is. Otherwise
     * a shallow copy is made; either way the items are the same objects.
     */
    public List<LightAppItem> getLimitedMoudles(boolean isInMoreMoudle) {
        List<LightAppItem> mLimitedList = null;

        if(isInMoreMoudle) {
            mLimitedList = moudles;
        }else{
            mLimitedList = new ArrayList<>();
            for (LightAppItem item : moudles) {
                mLimitedList.add(item);
            }
        }
        if(mLimitedList!=null){
            // The "more" flag is cleared on every item first, so a flag left from an earlier call
            // never lingers.
            for(LightAppItem item : mLimitedList){
                item.setShowMoreCell(false);
            }
        }
        // Example: 12 modules while collapsed return items 0 to 8, with item 8 showing the "more"
        // cell. Exactly 8 modules, or an expanded section, return the full list unflagged.
        if (mLimitedList != null && mLimitedList.size() > 8 && !isExpanded()) {
            List<LightAppItem> tmpList = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                tmpList.add(mLimitedList.get(i));
            }
            tmpList.get(tmpList.size() - 1).setShowMoreCell(true);
            return tmpList;
        } else {
            return mLimitedList;
        }
    }

    public boolean isSelected(){
        // Null, empty, "TRUE" and "false" give false, true and false respectively, with "TRUE"
        // counting as selected.
        return !TextUtils.isEmpty(selected)&&selected.equalsIgnoreCase("true");
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
