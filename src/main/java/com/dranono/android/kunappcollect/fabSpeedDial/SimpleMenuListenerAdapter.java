/*
 * Default MenuListener that lets every menu open, marks no selection as handled and ignores
 * closing, so a subclass overrides only what it needs.
 */
package com.dranono.android.kunappcollect.fabSpeedDial;

import android.view.Menu;
import android.view.MenuItem;

public class SimpleMenuListenerAdapter implements FabSpeedDial.MenuListener {
    @Override
    public boolean onPrepareMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onMenuClosed() {
    }
}
