/*
 * Makes a LinearLayout act as a Checkable whose state lives in its first direct CompoundButton
 * child, which is found once after inflation. isChecked, setChecked and toggle all go to that
 * child, so they must not be called before inflation finishes.
 */
package com.syvetia.ussdchecker.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable{
    private CompoundButton checkBox;

    public CheckableLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        // Ищем чекбокс
        final int childCount = getChildCount();
        // Only direct children are scanned, and the first CompoundButton wins. It is made
        // non-clickable so taps reach this row instead, and a layout without one fails at
        // inflation.
        for(int i = 0; i < childCount; ++i){
            final View v = getChildAt(i);
            if(v instanceof CompoundButton){
                checkBox = (CompoundButton) v;
                checkBox.setClickable(false);
                return;
            }
        }

        throw new RuntimeException("Child checkbox was not found");
    }

    @Override
    public boolean hasFocusable(){
        return false;
    }

    @Override
    public boolean isChecked(){
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked){
        checkBox.setChecked(checked);
    }

    @Override
    public void toggle(){
        checkBox.setChecked(!checkBox.isChecked());
    }
}
