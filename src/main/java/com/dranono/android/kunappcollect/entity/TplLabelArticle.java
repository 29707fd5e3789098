package com.dranono.android.kunappcollect.entity;

/**
 * A record template kind offered when a project is created: id, name and whether it is chosen.
 */
public class TplLabelArticle {

    private int label_id;
    private String label_name;
    private boolean checked;

    public TplLabelArticle(int label_id, String label_name, boolean checked) {
        this.label_id = label_id;
        this.label_name = label_name;
        this.checked = checked;
    }

    public int getLabel_id() {
        return label_id;
    }

    public String getLabel_name() {
        return label_name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
