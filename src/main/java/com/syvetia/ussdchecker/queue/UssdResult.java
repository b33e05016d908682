package com.syvetia.ussdchecker.queue;

/**
 * Outcome of one request: the code and text are set at construction, title, subtitle and status
 * are filled in afterwards and stay null until then.
 */
public final class UssdResult {

    private String title;
    private String subtitle;
    private Integer status;
    private String text;
    private Integer code;

    public UssdResult(Integer code, String txt) {
        this.code = code;
        this.text = txt;
    }

    public final String getText() {
        return this.text;
    }

    public final void setStatus(Integer value) {
        this.status = value;
    }

    public final void setText(String value) {
        this.text = value;
    }

    public final Integer getCode() {
        return this.code;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setSubtitle(String value) {
        this.subtitle = value;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }
}
