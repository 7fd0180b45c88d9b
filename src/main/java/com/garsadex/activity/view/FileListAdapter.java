/*
 * Lists one directory for the file browser's ListView. Each setDirectory call rebuilds the entry
 * list and redraws it. Entries are File objects: the optional parent comes first, then the
 * children in File.compareTo order, which compares paths case-sensitively on Android. Directories
 * are shown with a trailing slash.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The entries of one directory, sorted by name. Below the browser's root directory, row 0 is the
 * 'Up' entry: the parent directory, shown as "..".
 */
class FileListAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList entries = new ArrayList();
    /**
     * Tells whether row 0 is the parent entry; getView reads it to draw ".." instead of a name.
     */
    private boolean hasUpEntry = false;

    FileListAdapter(FileBrowserView browser, Context context, File dir) {
        this.context = context;
        // The constructor's directory is always treated as the root, so it never gets an Up entry.
        setDirectory(dir, true);
    }

    /**
     * Lists dir. top is true for the browser's root directory, which gets no 'Up' entry.
     */
    void setDirectory(File dir, boolean top) {
        entries.clear();
        // A filesystem root has no parent, so it gets no Up entry even when top is false; "/" with
        // top false lists only its children.
        hasUpEntry = !top && dir.getParentFile() != null;
        if (hasUpEntry) {
            entries.add(dir.getParentFile());
        }
        // listFiles returns null when dir is not a directory or cannot be read; the list then
        // holds at most the Up entry.
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorts in place before the children are appended after the Up entry, so the Up entry
            // stays first.
            Arrays.sort(files);
            entries.addAll(Arrays.asList(files));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (convertView instanceof TextView) ? (TextView) convertView : new TextView(context);
        DisplayUtil.applyTextStyle(row, true);
        File file = (File) entries.get(position);
        // The Up entry is the parent File itself, and its name would show the parent's own name,
        // so ".." replaces it.
        if (hasUpEntry && position == 0) {
            row.setText("..");
        } else {
            row.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        return row;
    }
}
