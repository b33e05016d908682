/*
 * Lists six USSD states as plain constants with no fields or methods; declaration order fixes each
 * ordinal.
 */
package com.syvetia.ussdchecker.model;

public enum UssdState
{
    USSD_SENDING,

    USSD_SENT,

    USSD_WAITING,

    USSD_FINISHED,

    USSD_CLEARED,

    USSD_FAILED
}
