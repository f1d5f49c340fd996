/*
 * Place search screen. The button sends trimmed text to search, which asks Geocoder on a
 * background thread for up to ten matches. On the main thread it then replaces the locations list
 * and refills the adapter with their titles in the same order. A row tap uses its index into
 * locations, so the two lists must stay in step; it returns the bean and its values with RESULT_OK
 * and finishes.
 */
package com.evbebex.address;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evbebex.R;
import com.evbebex.activity.BaseActivity;
import com.evbebex.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks a typed place up with Geocoder and returns the picked one: "data" (LocationBean) and
 * "address", "lat", "lng" (Strings).
 */
public class SearchLocationActivity extends BaseActivity {

    EditText etSearch;
    Button btnSearch;
    ListView lvList;
    List<LocationBean> locations = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        etSearch = findViewById(R.id.et_search);
        btnSearch = findViewById(R.id.btn_search);
        lvList = findViewById(R.id.lv_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvList.setAdapter(adapter);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etSearch.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces is rejected with a toast
                // rather than searched.
                if ("".equals(name)) {
                    ToastUtil.showTextToast("请输入地点");
                } else {
                    search(name);
                }
            }
        });
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationBean bean = locations.get(position);
                Intent intent = new Intent();
                intent.putExtra("data", bean);
                intent.putExtra("address", bean.getTitle());
                // Coordinates go as Strings built by concatenation (31.2 becomes "31.2"), so a
                // reader must use getStringExtra, not getDoubleExtra.
                intent.putExtra("lat", bean.getLat() + "");
                intent.putExtra("lng", bean.getLon() + "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Geocoder may go to the network, so it runs on a worker thread; the list is filled on the
     * main thread.
     */
    private void search(final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built fresh for each search and published whole on the main thread, so the list
                // never shows a half-filled result.
                final List<LocationBean> found = new ArrayList<>();
                try {
                    List<Address> addresses = new Geocoder(SearchLocationActivity.this).getFromLocationName(name, 10);
                    if (addresses != null) {
                        for (Address address : addresses) {
                            // Prefers the first address line; with no lines the max index is -1
                            // and the feature name is used. A null title falls back to the typed
                            // query.
                            String title = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
                            found.add(new LocationBean(title == null ? name : title, address.getLatitude(), address.getLongitude()));
                        }
                    }
                } catch (IOException e) {
                    // A network or service failure leaves found empty, which ends in the not-found
                    // toast instead of a crash.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reference is swapped here, on the main thread, right before the
                        // adapter is refilled, so row positions and locations indexes match for
                        // the item click.
                        locations = found;
                        adapter.clear();
                        for (LocationBean bean : found) {
                            adapter.add(bean.getTitle());
                        }
                        if (found.isEmpty()) {
                            ToastUtil.showTextToast("没有找到该地点");
                        }
                    }
                });
            }
        }).start();
    }
}
