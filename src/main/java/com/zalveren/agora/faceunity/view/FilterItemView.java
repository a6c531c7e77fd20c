/*
 * A list cell that stacks an icon above a label, both inflated from a layout into the cell itself,
 * and shows or clears a highlight behind the icon. FilterSelectAdapter creates one cell per row
 * and sets its icon, text and highlight.
 */
package com.zalveren.agora.faceunity.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.agora.R;

public class FilterItemView extends LinearLayout {

    private ImageView icon;
    private TextView text;

    public FilterItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // These are margin-capable params, which FilterSelectAdapter casts to set per-position
        // margins.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Passing this with true attaches the inflated views as children of the cell, so root is
        // the cell and both lookups search it.
        View root = LayoutInflater.from(context).inflate(R.layout.effect_and_filter_item_view, this, true);
        icon = root.findViewById(R.id.item_icon);
        text = root.findViewById(R.id.item_text);
    }

    public void clearSelection() {
        // A fully transparent colour replaces the drawable set by showSelected, which removes the
        // highlight.
        icon.setBackgroundColor(Color.parseColor("#00000000"));
    }

    public void showSelected() {
        icon.setBackground(getResources().getDrawable(R.drawable.effect_item_square_selected));
    }

    public void setItemIcon(int icon) {
        this.icon.setImageDrawable(getResources().getDrawable(icon));
    }

    public void setItemText(int text) {
        this.text.setText(text);
    }
}
