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
     * The section that holds the list position and the position within its adapter, -1 for its
     * header row; null past the end.
     */
    private int[] locate(int position) {
        for (int section = 0; section < mAdapters.size(); section++) {
            int size = mAdapters.get(section).getCount() + 1;
            if (position < size) {
                return new int[] { section, position - 1 };
            }
            position -= size;
        }
        return null;
    }

    /**
     * The adapter of the section that holds the position, or null past the end.
     */
    public Adapter getAdapter(int position) {
        int[] at = locate(position);
        return at == null ? null : mAdapters.get(at[0]);
    }

    /**
     * The position within its section's adapter, or -1 for a header row or past the end.
     */
    public int getAdapterPosition(int position) {
        int[] at = locate(position);
        return at == null ? -1 : at[1];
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
        int[] at = locate(position);
        return at[1] < 0 ? mTitles.get(at[0]) : mAdapters.get(at[0]).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? -1 : mAdapters.get(at[0]).getItemId(at[1]);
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
        int[] at = locate(position);
        if (at == null) {
            return IGNORE_ITEM_VIEW_TYPE;
        } else if (at[1] < 0) {
            return TYPE_HEADER;
        }
        int type = 1;
        for (int section = 0; section < at[0]; section++) {
            type += mAdapters.get(section).getViewTypeCount();
        }
        return type + mAdapters.get(at[0]).getItemViewType(at[1]);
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
        int[] at = locate(position);
        if (at[1] >= 0) {
            return mAdapters.get(at[0]).getView(at[1], convertView, parent);
        }
        TextView header = convertView != null ? (TextView) convertView
                : new TextView(mContext, null, android.R.attr.listSeparatorTextViewStyle);
        header.setText(mTitles.get(at[0]));
        return header;
    }
}
