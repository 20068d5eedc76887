package com.calrarex.androidLib;

import android.app.Activity;
import android.view.Display;

/**
 * The game's activity as the library sees it. Robolectric gives an Activity no display of its own,
 * so it hands on its window's, as a device's activity does.
 */
public class HostActivity extends Activity {
    @Override
    public Display getDisplay() {
        return getWindowManager().getDefaultDisplay();
    }
}
