package com.galviza.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Joins several adapters into one list, each under a header row with its section title. The
 * header takes position 0 of its section, so a list position maps to a section and a position
 * within that section's adapter.
 */
public class SectionListAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;

    private final Context mContext;
    private final ArrayList<String> mTitles = new ArrayList<String>();
    private final ArrayList<Adapter> mAdapters = new ArrayList<Adapter>();

    public SectionListAdapter(Context context) {
        mContext = context;
    }

    public void addSection(String title, Adapter adapter) {
        mTitles.add(title);
        mAdapters.add(adapter);
        notifyDataSetChanged();
    }

    /**
     * The section holding the list position, header included; -1 past the end.
     */
    private int getSection(int position) {
        for (int section = 0; section < mAdapters.size(); section++) {
            int size = mAdapters.get(section).getCount() + 1;
            if (position < size) {
                return section;
            }
            position -= size;
        }
        return -1;
    }

    /**
     * The adapter of the section that holds the position, or null past the end.
     */
    public Adapter getAdapter(int position) {
        int section = getSection(position);
        return section < 0 ? null : mAdapters.get(section);
    }

    /**
     * The position within its section's adapter, or -1 for a header row or past the end.
     */
    public int getAdapterPosition(int position) {
        for (Adapter adapter : mAdapters) {
            int size = adapter.getCount() + 1;
            if (position < size) {
                return position - 1;
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter adapter : mAdapters) {
            count += adapter.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int adapterPosition = getAdapterPosition(position);
        return adapterPosition < 0 ? mTitles.get(getSection(position))
                : getAdapter(position).getItem(adapterPosition);
    }

    @Override
    public long getItemId(int position) {
        int adapterPosition = getAdapterPosition(position);
        return adapterPosition < 0 ? -1 : getAdapter(position).getItemId(adapterPosition);
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (Adapter adapter : mAdapters) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

    /**
     * Headers are type 0; each section's own types follow those of the sections before it.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Adapter adapter : mAdapters) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getAdapterPosition(position) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int adapterPosition = getAdapterPosition(position);
        if (adapterPosition >= 0) {
            return getAdapter(position).getView(adapterPosition, convertView, parent);
        }
        TextView header = convertView != null ? (TextView) convertView
                : new TextView(mContext, null, android.R.attr.listSeparatorTextViewStyle);
        header.setText(mTitles.get(getSection(position)));
        return header;
    }
}
