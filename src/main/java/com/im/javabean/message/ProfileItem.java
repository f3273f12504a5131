/*
 * A plain Transferable holder for a person's id, name, avatar, department and title, with no logic
 * beyond getters and setters.
 */
package com.im.javabean.message;

/**
 * Being a Transferable, it can appear in the item list of a CollectionItem.
 */
public class ProfileItem implements Transferable{
    private String id;
    private String name;

    private String avatar;


    private String department;
    private String title;

    public ProfileItem() {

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
