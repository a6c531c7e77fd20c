package com.app.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's phone screens (ToolBarActivity, RoomActivity). It adds nothing to
 * AppCompatActivity: subclasses rely only on the support action bar, fragments and the usual
 * lifecycle calls on super.
 */
public class MobileActivity extends AppCompatActivity {
}
