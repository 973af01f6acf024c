/*
 * Caches one list row's four views; BindListAdapter.getView sets them and keeps the holder in the
 * row's tag.
 */
package com.weldeno.moduel.account;

import android.view.View;
import android.widget.TextView;

class ItemHolder {
    View icon;
    TextView title;
    TextView des;
    TextView bound;
    final BindListAdapter adapter;

    ItemHolder(BindListAdapter adapter) {
        this.adapter = adapter;
    }
}
