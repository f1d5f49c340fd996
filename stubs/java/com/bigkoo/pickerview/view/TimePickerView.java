// Stand-in for Android-PickerView's TimePickerView: a dialog with one NumberPicker per enabled column, kept inside the range.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private TimePickerBuilder builder;
    private Dialog dialog;
    private Calendar selected = Calendar.getInstance();
    private NumberPicker[] pickers = new NumberPicker[6];

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        if (builder.start != null && selected.before(builder.start)) {
            selected.setTimeInMillis(builder.start.getTimeInMillis());
        }
        if (builder.end != null && selected.after(builder.end)) {
            selected.setTimeInMillis(builder.end.getTimeInMillis());
        }
        selected.set(Calendar.MILLISECOND, 0);
        // Hidden time-of-day columns read as zero, so a date-only pick is that day's midnight.
        for (int i = 3; i < 6; i++) {
            if (!builder.type[i]) {
                selected.set(FIELDS[i], 0);
            }
        }

        // The picker is a centred Dialog of NumberPickers with the buttons below them in this
        // stub, unlike the library, which by default shows wheel views sliding up from the bottom
        // of the window.
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        root.addView(title);

        LinearLayout row = new LinearLayout(builder.context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            final int index = i;
            pickers[i] = new NumberPicker(builder.context);
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (index < 2) {
                        // The day is kept valid when the year or month changes to a shorter month.
                        int day = selected.get(Calendar.DAY_OF_MONTH);
                        selected.set(Calendar.DAY_OF_MONTH, 1);
                        selected.set(FIELDS[index], newVal - (index == 1 ? 1 : 0));
                        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    } else {
                        selected.set(FIELDS[index], newVal);
                    }
                    refresh();
                }
            });
            row.addView(pickers[i]);
            TextView label = new TextView(builder.context);
            label.setText(builder.labels[i]);
            row.addView(label);
        }
        root.addView(row);

        LinearLayout buttons = new LinearLayout(builder.context);
        Button cancel = new Button(builder.context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button ok = new Button(builder.context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                builder.listener.onTimeSelect(selected.getTime(), v);
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(buttons);
        dialog.setContentView(root);
        refresh();
    }

    /**
     * Clamps each shown column to the range. A column is bounded by the range's own value only
     * while every column above it equals the range's value.
     */
    private void refresh() {
        boolean atStart = builder.start != null;
        boolean atEnd = builder.end != null;
        for (int i = 0; i < 6; i++) {
            int field = FIELDS[i];
            int min = i == 0 ? 1900 : selected.getActualMinimum(field);
            int max = i == 0 ? 2100 : selected.getActualMaximum(field);
            if (atStart) {
                min = builder.start.get(field);
            }
            if (atEnd) {
                max = builder.end.get(field);
            }
            if (builder.type[i]) {
                int value = Math.max(min, Math.min(max, selected.get(field)));
                selected.set(field, value);
                int offset = i == 1 ? 1 : 0;
                pickers[i].setMinValue(0);
                pickers[i].setMaxValue(max + offset);
                pickers[i].setMinValue(min + offset);
                pickers[i].setValue(value + offset);
            }
            atStart = atStart && selected.get(field) == builder.start.get(field);
            atEnd = atEnd && selected.get(field) == builder.end.get(field);
        }
    }

    public void show() {
        dialog.show();
    }
}
