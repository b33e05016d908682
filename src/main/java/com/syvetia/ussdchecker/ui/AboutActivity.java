/*
 * Shows the about screen: it loads the about layout, tints the company label orange, fills in the
 * version string and sets the window title. It then wires two click listeners, so tapping the
 * company label goes to CompanyClickListener and tapping the support mail address goes to
 * FeedbackEmailListener.
 */
package com.syvetia.ussdchecker.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.syvetia.ussdchecker.R;

public class AboutActivity extends Activity{

    private TextView companyView;
    private TextView supportMailView;

    public AboutActivity(){}

    @Override
    public void onCreate(Bundle instance){
        super.onCreate(instance);
        setContentView(R.layout.about);

        //initialize fields
        companyView = (TextView)findViewById(R.id.iba_group);
        // ARGB components: fully opaque, red 255, green 102, blue 0.
        companyView.setTextColor( Color.argb(0xff, 0xff, 0x66, 0x00));
        ((TextView)findViewById(R.id.version)).setText(this.getString(R.string.version));

        supportMailView = (TextView)findViewById(R.id.about_support_mail);

        //setup listeners
        companyView.setOnClickListener(new CompanyClickListener(this));
        supportMailView.setOnClickListener(new FeedbackEmailListener(this));

        //set title
        this.setTitle(this.getResources().getString(R.string.about));
    }
}
