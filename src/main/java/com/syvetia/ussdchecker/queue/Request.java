/*
 * Holds one request as a mutable bean: a Long id, its text, a raw List of items and the UssdState
 * reply. Every field starts as null and changes only through its setter; getters and setters store
 * and return the references as they are.
 */
package com.syvetia.ussdchecker.queue;

import com.syvetia.ussdchecker.model.UssdState;

import java.util.List;

public final class Request {

    private Long id;
    private String text;
    private List items;
    private UssdState response;

    public final Long getId() {
        return this.id;
    }

    public final void setResponse(UssdState value) {
        this.response = value;
    }

    public final void setId(Long value) {
        this.id = value;
    }

    public final void setText(String value) {
        this.text = value;
    }

    public final void setItems(List value) {
        this.items = value;
    }

    public final List getItems() {
        return this.items;
    }

    public final UssdState getResponse() {
        return this.response;
    }

    public final String getText() {
        return this.text;
    }
}
