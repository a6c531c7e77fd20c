/*
 * Wraps each screen's layout in a shared toolbar frame. setContentView inflates that frame and
 * adds the subclass layout to its container. It then applies the title from createTitle and
 * installs the toolbar as the support action bar with an up arrow. Pressing the up arrow finishes
 * the activity.
 */
package com.app.ui.activity;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.app.ui.R;

public class ToolBarActivity extends MobileActivity
{
    protected Toolbar toolbar;
    protected ActionBar actionBar;

    private boolean homeUpEnabled = true;

    @Override
    public void setContentView(@LayoutRes int layoutResID)
    {
        // The requested layout is not set directly but inflated into the frame's container, so the
        // toolbar always stays above it.
        super.setContentView(R.layout.toolbar_activity);
        LinearLayout container = findViewById(R.id.container);
        View childView = getLayoutInflater().inflate(layoutResID, container, false);
        container.addView(childView);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar must be found before this call, because setToolbarTitle returns silently
        // while toolbar is null.
        applyTitle(createTitle());
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null && homeUpEnabled) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            // After finishing, the item is still passed to super, so default menu handling is
            // kept.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected ToolBarTitle createTitle()
    {
        // The default title is an empty string, so the toolbar shows no title unless a subclass
        // overrides createTitle.
        return new ToolBarTitle("");
    }

    public void applyTitle(ToolBarTitle title)
    {
        if (title == null) {
            return;
        }
        // resolveTitle prefers a string resource over plain text and needs this activity as its
        // Context.
        setToolbarTitle(title.resolveTitle(this));
    }

    public void setToolbarTitle(String title)
    {
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(title);
    }
}
