/*
 * Stand-in for the phone app's USSD reply interface, which no registry serves: the phone app binds
 * a service with the action com.android.ussd.IExtendedNetworkService and calls these methods on
 * the binder it gets back. Only the methods that the app implements are declared.
 */
package com.android.internal.telephony;

import android.os.Binder;

public interface IExtendedNetworkService {

    void setMmiString(String number);

    CharSequence getMmiRunningText();

    CharSequence getUserMessage(CharSequence text);

    void clearMmiString();

    /**
     * The binder side that a service returns from onBind.
     */
    abstract class Stub extends Binder implements IExtendedNetworkService {
    }
}
