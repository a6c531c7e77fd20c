/*
 * Callback for row taps and long presses, which receives the list parent, the touched view, the
 * bound item and its adapter position. The long-press result tells the view whether the event was
 * consumed.
 */
package com.app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ItemClickListener<T>
{
    void onItemClick(ViewGroup parent, View view, T item, int position);

    boolean onItemLongClick(ViewGroup parent, View view, T item, int position);
}
