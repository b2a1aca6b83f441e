/*
 * Keeps two lists. The countries list is filled from the asset on the first onCreateView of a
 * fragment instance and reused after that. The shown list is the filtered subset that the adapter
 * and the click handler both read by position. Each edit of the search box rebuilds shown from
 * countries and tells the adapter to redraw, so a tapped position indexes the current filter. The
 * listener can be set at any time; taps made while it is null are ignored.
 */
package com.lorredex.navad.countrypicker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the countries of the asset countries.json (name, ISO code, dial code such as "+98") with a
 * search box that filters by name or dial code. A tap tells the listener the country; there are no
 * flag drawables, so the flag id passed is 0.
 */
public class CountryPicker extends Fragment {
    private static final String TAG = "CountryPicker";
    private static final String COUNTRIES_ASSET = "countries.json";

    private CountryPickerListener listener;
    /**
     * The full list, loaded at most once per fragment instance and never filtered.
     */
    private final List<Country> countries = new ArrayList<>();
    /**
     * The current search result in display order; adapter positions index into it.
     */
    private final List<Country> shown = new ArrayList<>();

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.countrypicker_fragment, container, false);
        EditText search = view.findViewById(R.id.countrypicker_search);
        ListView list = view.findViewById(R.id.countrypicker_list);
        // Loading only when the list is empty keeps a recreated view from reading the asset again.
        // A failed or empty load is tried again on the next view.
        if (countries.isEmpty()) {
            countries.addAll(loadCountries(inflater.getContext()));
        }
        // Each new view starts with the full list shown.
        shown.clear();
        shown.addAll(countries);
        final CountryAdapter adapter = new CountryAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes shown, not countries, so a tap during a search picks the
                // filtered row.
                Country country = shown.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(), 0);
                }
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Names are matched without case, using the US locale. Dial codes are matched as
                // typed, so both "+98" and "98" find "+98". An empty query keeps every country,
                // since contains("") is true.
                String query = s.toString().trim().toLowerCase(Locale.US);
                shown.clear();
                for (Country country : countries) {
                    if (country.getName().toLowerCase(Locale.US).contains(query) || country.getDialCode().contains(query)) {
                        shown.add(country);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    private static List<Country> loadCountries(Context context) {
        List<Country> res = new ArrayList<>();
        try {
            // The whole asset is read into memory before parsing; read returns -1 at the end of
            // the stream.
            InputStream in = context.getAssets().open(COUNTRIES_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Expects a JSON array of objects with name, code and dial_code strings. A missing key
            // throws JSONException.
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Country country = new Country();
                country.setName(item.getString("name"));
                country.setCode(item.getString("code"));
                country.setDialCode(item.getString("dial_code"));
                res.add(country);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "loadCountries: ", e);
        }
        return res;
    }

    private class CountryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled without a holder, so each bind looks up the two text views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.countrypicker_row, parent, false);
            }
            Country country = shown.get(position);
            ((TextView) convertView.findViewById(R.id.countrypicker_name)).setText(country.getName());
            ((TextView) convertView.findViewById(R.id.countrypicker_dial_code)).setText(country.getDialCode());
            return convertView;
        }
    }
}
