/*
 * Binds only for the "com.android.ussd.IExtendedNetworkService" action, telling ConnectionManager
 * that the bind happened and handing back the USSD callback stub. Any other action gets null, so
 * no binding takes place.
 */
package com.syvetia.ussdchecker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.internal.telephony.IExtendedNetworkService;
import com.syvetia.ussdchecker.queue.ConnectionManager;

public class ExtendedNetworkService extends Service {
    private final String interfaceName = "com.android.ussd.IExtendedNetworkService";

    /**
     * Static, so every bind of every instance returns this same stub.
     */
    private static final IExtendedNetworkService.Stub binder = new ExtendedNetworkStub();

    @Override
    public IBinder onBind(Intent intent) {
        if (interfaceName.equals(intent.getAction())) {
            ConnectionManager.getInstance().onServiceBound();
            return binder;
        }
        return null;
    }
}
