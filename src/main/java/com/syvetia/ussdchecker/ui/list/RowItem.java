/*
 * Holds the data for one list row: a title, optional second-line text, the WidgetType that picks
 * its layout, an optional colour and a check state. All of them can be changed through setters,
 * and the adapter reads them when it builds the row view.
 */
package com.syvetia.ussdchecker.ui.list;

import com.syvetia.ussdchecker.model.WidgetType;

/**
 * Строка списка
 * @see com.syvetia.ussdchecker.ui.list.RowItem#RowItem(String, String, com.syvetia.ussdchecker.model.WidgetType)
 */
public final class RowItem {
    private String title;
    private String text;
    private WidgetType type;
    private Integer color;
    /**
     * Starts unchecked and changes only through setChecked; only CHECKBOX rows display it.
     */
    private boolean checked = false;
    public RowItem(String title, String text, WidgetType type) {
        this.title = title;
        this.text = text;
        this.type = type;
    }
    public final String getTitle() {
        return title;
    }
    public final void setColor(Integer color){
        this.color = color;
    }
    public final void setTitle(String title) {
        this.title = title;
    }
    public final void setChecked(boolean checked){
        this.checked = checked;
    }
    public final String getText() {
        return text;
    }
    public final void setText(String text) {
        this.text = text;
    }
    public final WidgetType getType() {
        return type;
    }
    public final Integer getColor(){return this.color;}
    public final boolean isChecked(){return this.checked;}
}
