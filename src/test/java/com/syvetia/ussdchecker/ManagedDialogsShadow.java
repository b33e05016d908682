package com.syvetia.ussdchecker;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets Activity.showDialog run as on a device: Robolectric's own version prepares a managed dialog
 * before the dialog is created (so its views are not there yet) and never prepares it again.
 * Registered for every test in robolectric.properties.
 */
@Implements(Activity.class)
public class ManagedDialogsShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ActivityMethods.class, activity).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface ActivityMethods {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
