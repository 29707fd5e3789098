/*
 * Plain mutable holder for one list entry: an int icon id plus title, content and comments text,
 * stored unchanged by their setters.
 */
package com.dranono.android.kunappcollect.model;

public class Bean {
    /**
     * iconId stays 0 until setIconId is called.
     */
    private int iconId;
    private String title;
    private String content;
    private String comments;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
