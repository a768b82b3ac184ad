/*
 * One report reason in the list. Its title is fixed when it is built, and checked starts as false
 * until setChecked changes it.
 */
package com.ixnotix.baobeimall.bean;

/**
 * 举报原因：title 为原因文字，checked 为是否选中
 */
public class ReasonBean {
    private String title;
    private boolean checked;

    public ReasonBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
