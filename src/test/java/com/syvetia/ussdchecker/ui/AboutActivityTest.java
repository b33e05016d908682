/*
 * Checks the about screen under Robolectric. It builds the activity, reads the version label, then
 * clicks the support-mail view and the company view and inspects the intent each one starts. The
 * checks run in click order because getNextStartedActivity hands the started intents back one at a
 * time.
 */
package com.syvetia.ussdchecker.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends UssdTestBase {

    @Test
    public void showsTheVersionAndOpensMailAndTheCompanyPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(R.string.version), ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.about_support_mail).performClick();
        // The mail click is expected to wrap its send intent in a chooser, so the SEND intent is
        // read from the chooser's EXTRA_INTENT rather than checked directly.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.support_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.iba_group).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.getString(R.string.company_site), page.getDataString());
    }
}
