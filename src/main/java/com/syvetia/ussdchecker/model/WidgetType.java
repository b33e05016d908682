/*
 * Lists six widget element kinds as plain constants with no fields or methods; declaration order
 * fixes each ordinal.
 */
package com.syvetia.ussdchecker.model;

/**
 * Widget element types.
 */
public enum WidgetType
{
    BUTTON,
    TEXT,
    USSD_TEXT,
    SELECT,
    TITLE,
    CHECKBOX
}
