/*
 * Abstract base for home-screen widget configuration screens. It starts with a cancelled result,
 * takes the widget id from the launching intent, and builds one checkbox row per indicator of
 * every USSD number stored for the current SIM. If the SIM has no numbers or no indicators, it
 * shows the initial settings dialog instead. The finish button goes to WidgetSaveListener, and
 * size-specific subclasses draw the widget by implementing updateWidget.
 */
package com.syvetia.ussdchecker.ui;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.model.WidgetType;
import com.syvetia.ussdchecker.ui.dialogs.DialogFactory;
import com.syvetia.ussdchecker.ui.dialogs.DialogRequest;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;

import java.util.ArrayList;
import java.util.List;

public abstract class WidgetSetupActivity extends BaseListActivity {

    private UssdTable numberDao;
    private IndicatorTable indicatorDao;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.widget_setup_layout);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Setting a cancelled result first means that leaving the screen without saving reports
        // the configuration as cancelled to the host.
        setResult(RESULT_CANCELED);

        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // With no valid widget id, the screen is finished.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        numberDao = new UssdTable();
        Cursor number = numberDao.getCursorBySsn(telephonyManager.getSimSerialNumber());
        indicatorDao = new IndicatorTable();
        Integer counted = indicatorDao.countBySsn(telephonyManager.getSimSerialNumber());

        // Both a missing number and a missing indicator lead to the same initial settings dialog;
        // the list and the finish button are set up only in the else branch.
        if (number.getCount() == 0 || counted == 0){
            DialogFactory.showDialog(DialogRequest.INITIAL_SETTINGS, this);
        }else{
            List<RowItem> indicators = new ArrayList<RowItem>();
            while(number.moveToNext()){
                Cursor cur = indicatorDao.getCursorByUssd(number.getInt(number.getColumnIndexOrThrow("_id")));
                while (cur.moveToNext()){
                    // The row title is the indicator title and the row text is the number it
                    // belongs to. An indicator linked to several numbers would therefore show once
                    // per number.
                    indicators.add( new RowItem(cur.getString(cur.getColumnIndexOrThrow("title")), number.getString(number.getColumnIndexOrThrow("number")), WidgetType.CHECKBOX));
                }
                cur.close();
            }
            Button finish = (Button)findViewById(R.id.finish);
            finish.setOnClickListener(new WidgetSaveListener(this));
            RowAdapter adapter = new RowAdapter(this, indicators);
            setListAdapter(adapter);
        }
        number.close();
    }


    /**
     * Package-private hook that each widget size implements to draw the widget with the given id.
     */
    abstract void updateWidget(Context context, int appWidgetId);
}
