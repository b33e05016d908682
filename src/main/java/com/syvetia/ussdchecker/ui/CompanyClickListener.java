/*
 * Handles a tap in AboutActivity by starting an ACTION_VIEW intent for the address in the
 * company_site string resource, so the system picks the app that opens it.
 */
package com.syvetia.ussdchecker.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syvetia.ussdchecker.R;

/**
 * Opens the company's web page in the browser.
 */
final class CompanyClickListener implements View.OnClickListener {

	private AboutActivity activity;

	CompanyClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(activity.getResources().getString(R.string.company_site))));
	}

}
