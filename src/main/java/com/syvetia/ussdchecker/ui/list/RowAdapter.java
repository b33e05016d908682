/*
 * Binds a list of RowItem rows to a list view: getView inflates a different row layout for each
 * WidgetType and fills in its title, text, colour and check state. The items list is shared with
 * the caller: addItem and removeItem change it in place, and getCount and getItem read it
 * directly. In USSD text rows, a regex finds the numbers in the text and each one gets a colour
 * span, cycling through the palette from ResponseParser. Title rows are reported as disabled.
 */
package com.syvetia.ussdchecker.ui.list;

import android.app.Activity;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.model.WidgetType;
import com.syvetia.ussdchecker.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Адаптер списка
 */
public final class RowAdapter extends BaseAdapter {

    /**
     * This is a raw list that getItem casts to RowItem, so it must hold only RowItem objects.
     */
    private final List items;
    private final Activity activity;

    public RowAdapter(Activity activity, List items) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Neither add nor remove notifies observers, so the caller must call notifyDataSetChanged
     * afterwards for the list view to redraw.
     */
    public final void removeItem(int position){
        items.remove(position);
    }

    public final void addItem(RowItem item){
        items.add(item);
    }

    @Override
    public final RowItem getItem(int pos) {
        return (RowItem) items.get(pos);
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so it shifts when items before it are removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh layout chosen by the row type and ignores the passed
        // convertView, which every branch overwrites.
        LayoutInflater inflater = activity.getLayoutInflater();
        RowItem rowItem = getItem(position);

        //Кнопка
        if (rowItem.getType() == WidgetType.BUTTON) {
            convertView = inflater.inflate(R.layout.list_row_button, null,
                    true);
            final TextView tv = (TextView) convertView
                    .findViewById(R.id.row_button);
            tv.setText(rowItem.getTitle());
        }
        //Простой текст USSD-запроса
        else if (rowItem.getType() == WidgetType.USSD_TEXT) {
            convertView = inflater.inflate(R.layout.list_row_text, null,
                    true);
            final TextView line1 = (TextView) convertView
                    .findViewById(R.id.line1);
            line1.setText(rowItem.getTitle());
            final TextView line2 = (TextView) convertView
                    .findViewById(R.id.line2);

            // The SPANNABLE buffer type lets the cast to Spannable below succeed, so colour spans
            // can be added to the shown text.
            line2.setText(rowItem.getText(),
                    android.widget.TextView.BufferType.SPANNABLE);

            //Раскраска текста
            if (rowItem.getText() != null) {
                String toColoring = rowItem.getText();
                final Spannable str = (Spannable) line2.getText();

                final List<Integer[]> spanRanges = new ArrayList<Integer[]>();
                //Для чисел,разделенных запятой, точкой, пробелом и + или -
                String curRegEx = "([ ]*)((-?+)(\\+{0,1}+))([ ]*)([0-9]+)([ 0-9 ]*)([ ]*)(([\\.\\,])([ ]*[0-9]+))?+([ ]*)([ 0-9 ]*)([ ]*)";
                Pattern pattern = Pattern.compile(curRegEx);
                Matcher matcher = pattern.matcher(toColoring);
                // currentIndex is the offset of toColoring within the full text, so spans found in
                // the shortened string map back to positions in the original.
                int currentIndex = 0;

                // Each match contains at least one digit, so it is never empty and the loop always
                // moves forward. Example: in "Balance 12.50 rub" the match " 12.50 " starts at 7,
                // which gives span [7,14); the search then restarts on "rub" with currentIndex 14
                // and finds nothing.
                while (matcher.find()) {
                    String entry = matcher.group(0);
                    int curStartIdx = toColoring.indexOf(entry);
                    int curEndIdx = curStartIdx + entry.length();

                    spanRanges.add(new Integer[]{currentIndex + curStartIdx, currentIndex + curEndIdx});
                    toColoring = toColoring.substring(curEndIdx);
                    currentIndex += curEndIdx;
                    pattern = Pattern.compile(curRegEx);
                    matcher = pattern.matcher(toColoring);
                }
                // Spans take palette colours in order and wrap back to the first after the last;
                // with three colours, the fourth number gets colour 0 again.
                List<Integer> colorList = ResponseParser.getColorPalette();
                int curColorIndex = 0;
                for (Integer[] indexes : spanRanges) {
                    str.setSpan(
                        new ForegroundColorSpan(colorList.get(curColorIndex)),
                        indexes[0], indexes[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (curColorIndex < (colorList.size() - 1))
                        ++curColorIndex;
                    else
                        curColorIndex = 0;
                }
            }
        }
        //Список с выбором
        else if (rowItem.getType() == WidgetType.SELECT) {
            convertView = inflater.inflate(R.layout.list_row_select, null,
                    true);

            final TextView line1 = (TextView) convertView
                    .findViewById(R.id.line1);
            line1.setText(rowItem.getTitle());

            final TextView line2 = (TextView) convertView
                    .findViewById(R.id.line2);
            //Цветовая индикация значения
            if(rowItem.getColor() != null){
                line2.setTextColor(rowItem.getColor());
            }
            line2.setText(rowItem.getText());
        }
        // Просто текст
        else if (rowItem.getType() == WidgetType.TEXT) {
            convertView = inflater.inflate(R.layout.list_row_text, null,
                    true);

            final TextView line1 = (TextView) convertView
                    .findViewById(R.id.line1);
            line1.setText(rowItem.getTitle());

            final TextView line2 = (TextView) convertView
                    .findViewById(R.id.line2);
            //Цветовая индикация значения
            if(rowItem.getColor() != null){
                line2.setTextColor(rowItem.getColor());
            }
            if (rowItem.getText() != null) {

                line2.setText(rowItem.getText());
            }else{
                // When there is no text, the second line is hidden rather than left as an empty
                // gap.
                line2.setVisibility(View.GONE);
            }
        }
        //Заголовок ответа
        else if(rowItem.getType() == WidgetType.TITLE){
            convertView = inflater.inflate(R.layout.list_row_title, null,
                    true);
            final TextView title = (TextView) convertView
                    .findViewById(R.id.list_header_title);
            title.setText(rowItem.getTitle());
        }
        //Элемент списка с checkbox
        else if(rowItem.getType() == WidgetType.CHECKBOX){
            convertView = inflater.inflate(R.layout.list_row_check, null,
                    true);
            final TextView line1 = (TextView) convertView
                    .findViewById(R.id.line1);
            line1.setText(rowItem.getTitle());

            final TextView line2 = (TextView) convertView
                    .findViewById(R.id.line2);
            if (rowItem.getText() != null) {

                line2.setText(rowItem.getText());
            }else{
                line2.setVisibility(View.GONE);
            }
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check);
            // The check box only shows the stored state; nothing here writes changes back to the
            // RowItem.
            checkBox.setChecked(rowItem.isChecked());
        }
        // Неизвестный тип элемента
        else {
            // An unknown type yields no view for the row.
            convertView = null;
        }
        return convertView;
    }
    //Заголовок не может быть активным элементом списка,
    // поэтому при нажатии на него ничего не происходит
    @Override
    public final boolean isEnabled(int position) {
        return getItem(position).getType() != WidgetType.TITLE;
    }

    @Override
    public final int getCount() {
        return items.size();
    }
}
