/*
 * Holds a toolbar title as either plain text or a string resource id, and turns it into text with
 * a Context when it is applied.
 */
package com.app.ui.activity;

import android.content.Context;

public class ToolBarTitle
{

    private String title;

    /**
     * The value -1 means no resource id, and resolveTitle then returns the plain title.
     */
    private int titleResId = -1;

    public ToolBarTitle(String title)
    {
        this.title = title;
    }

    public ToolBarTitle()
    {
    }

    public String resolveTitle(Context context)
    {
        if (titleResId != -1) {
            return context.getResources().getString(titleResId);
        }
        return title;
    }
}
