package com.syvetia.ussdchecker.queue;

/**
 * One amount of a reply: its position and text are set at construction; the indicator's title,
 * negative marker and id are filled in afterwards and stay null until then.
 */
public final class UssdResult {

    private String title;
    private String negative;
    private Integer indicatorId;
    private String text;
    private Integer position;

    public UssdResult(Integer position, String text) {
        this.position = position;
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    public final void setIndicatorId(Integer value) {
        this.indicatorId = value;
    }

    public final void setText(String value) {
        this.text = value;
    }

    public final Integer getPosition() {
        return this.position;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setNegative(String value) {
        this.negative = value;
    }

    public final Integer getIndicatorId() {
        return this.indicatorId;
    }

    public final String getNegative() {
        return this.negative;
    }
}
