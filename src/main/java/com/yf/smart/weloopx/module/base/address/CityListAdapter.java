/*
 * Adapts a list of cities to a sticky-header list that also supports fast scrolling by section.
 * Row views and header views are reused when the list passes them in, and show the city name or
 * its section. The section list is built once from the cities, so the adapter expects the list not
 * to change afterwards and to be grouped by section.
 */
package com.yf.smart.weloopx.module.base.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The city list: one row a city, under a sticky header for its letter; the letters present are
 * the sections the SectionBar shows.
 */
public class CityListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private final LayoutInflater inflater;
    private final List<ChinaCityEntity> cities;
    private final List<String> sections = new ArrayList<>();

    public CityListAdapter(Context context, List<ChinaCityEntity> cities) {
        this.inflater = LayoutInflater.from(context);
        this.cities = cities;
        for (ChinaCityEntity city : cities) {
            // Each city's section is checked against those found so far, so sections keep the
            // order of their first appearance.
            if (!sections.contains(city.getSection())) {
                sections.add(city.getSection());
            }
        }
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.city_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvCityName)).setText(cities.get(position).getCity());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.city_list_item_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvCitySection)).setText(cities.get(position).getSection());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the first character of the section, so cities whose sections start with
        // the same letter share one header, and an empty section would throw.
        return cities.get(position).getSection().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        String section = sections.get(sectionIndex);
        // Returns the first row of the section. For example, if five "A" cities come first, "B"
        // returns 5; the result is 0 when no city matches.
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getSection().equals(section)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Gives -1 when the city's section is not in the list.
        return sections.indexOf(cities.get(position).getSection());
    }
}
