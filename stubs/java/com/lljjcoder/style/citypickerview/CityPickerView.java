// Stand-in for the city picker's CityPickerView: a dialog of province, city and district pickers over the bundled cities.txt.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CityPickerView {
    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;
    private List<ProvinceBean> provinces = new ArrayList<>();
    private NumberPicker provincePicker, cityPicker, districtPicker;

    /**
     * Reads cities.txt: one province a line, "province|city:district,district|city:..."; "#" starts a comment line.
     */
    public void init(Context context) {
        // City data is read here from a line-based text resource beside this class, unlike the
        // library, which parses its bundled JSON city data.
        this.context = context;
        provinces.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    CityPickerView.class.getResourceAsStream("cities.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.trim().split("\\|");
                ProvinceBean province = new ProvinceBean(parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    String[] city = parts[i].split(":");
                    CityBean cityBean = new CityBean(city[0]);
                    for (String district : city[1].split(",")) {
                        cityBean.districts.add(new DistrictBean(district));
                    }
                    province.cities.add(cityBean);
                }
                provinces.add(province);
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException("cities.txt", e);
        }
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        // The picker is a centred Dialog of three NumberPickers in this stub, unlike the library,
        // which shows wheel views in a popup at the bottom of the window.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText(config.title);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        root.addView(title);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        districtPicker = new NumberPicker(context);
        row.addView(provincePicker);
        row.addView(cityPicker);
        row.addView(districtPicker);
        root.addView(row);
        List<String> names = new ArrayList<>();
        for (ProvinceBean p : provinces) {
            names.add(p.getName());
        }
        setItems(provincePicker, names);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities();
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showDistricts();
            }
        });
        showCities();

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog in this stub; the library also reports a cancel
                // through its listener's onCancel, which this listener type does not have.
                dialog.dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ProvinceBean province = provinces.get(provincePicker.getValue());
                CityBean city = province.cities.get(cityPicker.getValue());
                if (listener != null) {
                    listener.onSelected(province, city, city.districts.get(districtPicker.getValue()));
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.show();
    }

    private void showCities() {
        List<String> names = new ArrayList<>();
        for (CityBean c : provinces.get(provincePicker.getValue()).cities) {
            names.add(c.getName());
        }
        setItems(cityPicker, names);
        showDistricts();
    }

    private void showDistricts() {
        List<String> names = new ArrayList<>();
        for (DistrictBean d : provinces.get(provincePicker.getValue()).cities.get(cityPicker.getValue()).districts) {
            names.add(d.getName());
        }
        setItems(districtPicker, names);
    }

    private void setItems(NumberPicker picker, List<String> names) {
        // The old labels go first, or the picker rejects a range longer than them.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.size() - 1);
        picker.setDisplayedValues(names.toArray(new String[names.size()]));
        picker.setValue(0);
    }
}
