/*
 * Opens an email chooser addressed to support when the view is tapped, filling the subject and the
 * single recipient from the about screen's string resources.
 */
package com.syvetia.ussdchecker.ui;

import android.content.Intent;
import android.view.View;

import com.syvetia.ussdchecker.R;

final class FeedbackEmailListener implements View.OnClickListener{

	private AboutActivity activity;
	
	FeedbackEmailListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The subject is the app name and the support label joined by ". ".
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        new StringBuilder(activity.getResources().getString(R.string.app_name))
                                .append(". ")
                                .append(activity.getResources().getString(R.string.support))
                                .toString());
        // EXTRA_EMAIL takes a String array, here with one address.
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
        		new String[] { activity.getResources().getString(R.string.support_mail) });	            
        // The message/rfc822 type makes the chooser offer mail apps.
        emailIntent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(emailIntent,
        		activity.getResources().getString(R.string.mail_to_support)));
	}

}
