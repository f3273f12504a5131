/*
 * Holds one home-page ad parsed from the server reply, with identity by id alone. equals and
 * hashCode look only at id, so HomeAdManager's stored list treats two items with the same id as
 * the same ad, whatever their name, type or url. url has a setter but no getter.
 */
package com.evdalix.ekinglink.webpage;

public class HomeAdItem {
    private String name;
    private String id;
    private String type;
    private String url;

    public HomeAdItem() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomeAdItem that = (HomeAdItem) o;

        // Two items whose ids are both null count as equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
