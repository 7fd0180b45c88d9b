/*
 * Backs the certificate ListView with (label, tag) pairs and two offsets: the selected row and the
 * row in action mode, each -1 when there is none. Row taps and long presses set these offsets and
 * redraw. The adapter itself listens to the action icon: it ends action mode, clears the view's
 * touchBounds and reports the pair to the view's CertEventListener. clearCerts resets both offsets
 * so that old positions do not carry over to a new list.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsadex.ssl.vpn.common.ColorPalette;

import java.util.ArrayList;

/**
 * The rows of the certificate list: one {@link ActionItemView} per certificate. The selected row
 * is tinted; the row in action mode (after a long press) shows an icon that runs the certificate
 * action on that row.
 */
class CertListAdapter extends BaseAdapter implements View.OnClickListener {

    final CertManageView view;
    private final Context context;
    private final Bitmap actionIcon;
    /**
     * Raw list that holds Pair<String, Object> entries; each read casts the entry back.
     */
    private ArrayList certs = new ArrayList();
    private int selectedOffset = -1;
    private int actionOffset = -1;

    CertListAdapter(CertManageView view, Context context) {
        this.view = view;
        this.context = context;
        // Loaded once and shown only on whichever row is in action mode.
        this.actionIcon = DisplayUtil.loadBitmapAsset(context, "es_go32.png");
    }

    void clearCerts() {
        certs.clear();
        selectedOffset = -1;
        actionOffset = -1;
    }

    void addCert(String id, Object tag) {
        // This does not call notifyDataSetChanged, so the ListView sees new entries only at its
        // next redraw.
        certs.add(new Pair<String, Object>(id, tag));
    }

    void setSelectedItem(int offset) {
        selectedOffset = offset;
        // Redrawing moves the tint from the old row to the new one.
        notifyDataSetChanged();
    }

    /**
     * Null, or an offset outside the list, when no selection was made.
     */
    Pair<String, Object> getSelectedCert() {
        // With three certificates, offsets 0 to 2 are valid; -1 and 3 both return null.
        if (selectedOffset < 0 || selectedOffset >= certs.size()) {
            return null;
        }
        return (Pair<String, Object>) certs.get(selectedOffset);
    }

    /**
     * Puts the row at offset in action mode; -1 ends action mode.
     */
    void setActionItem(ActionItemView item, int offset) {
        actionOffset = offset;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return certs.size();
    }

    @Override
    public Object getItem(int position) {
        return certs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is an ActionItemView. Tint and icon are set on
        // every call, so a reused row does not keep them from its old position.
        ActionItemView row = (convertView instanceof ActionItemView) ? (ActionItemView) convertView
                : new ActionItemView(this, context);
        row.setLabel(((Pair<String, Object>) certs.get(position)).first);
        row.setBackgroundColor(position == selectedOffset ? ColorPalette.paleBlue : Color.WHITE);
        row.setIcon(position == actionOffset ? actionIcon : null);
        // Only the action row gets the click listener. onClick finds the certificate from
        // actionOffset, not from the view that was clicked.
        if (position == actionOffset) {
            row.setEnabledState();
            row.setOnIconClickListener(this);
        }
        return row;
    }

    /**
     * The action icon of the row in action mode was tapped.
     */
    @Override
    public void onClick(View v) {
        // The pair is read first, because setActionItem on the next line resets actionOffset to
        // -1.
        Pair<String, Object> item = (Pair<String, Object>) certs.get(actionOffset);
        setActionItem(null, -1);
        // Clearing touchBounds stops the view from treating later touches as hits on the old icon.
        view.touchBounds = null;
        // Action mode has already ended before the callback runs.
        if (view.certEventListener != null) {
            view.certEventListener.onCertAction(item.first, item.second);
        }
    }
}
