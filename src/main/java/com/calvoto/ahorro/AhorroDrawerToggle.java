/*
 * Keeps AhorroMain's drawerOpen flag, action bar title and options menu in step with the
 * navigation drawer. Fully opened and closed events set the flag directly. Slide events flip it
 * early, based on the offset and its direction. Closing also commits any pending fragment or
 * intent change through commitPendingChange.
 */
package com.calvoto.ahorro;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class AhorroDrawerToggle extends ActionBarDrawerToggle {
    final AhorroMain main;
    float lastOffset = 0;

    AhorroDrawerToggle(AhorroMain main, Activity activity, DrawerLayout drawerLayout, 
            int drawerImageRes, int openDrawerContentDescRes, 
            int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, 
                openDrawerContentDescRes, closeDrawerContentDescRes);
        this.main = main;
    }

    @Override
    public void onDrawerClosed(View view) {
        if (main.pendingFragment != null || main.pendingIntent != null) {
            main.commitPendingChange();
        }
        // Restores currentTitle only while the bar still shows defaultTitle; any other title is
        // left as it is.
        if (main.getActionBar().getTitle().equals(main.defaultTitle)) {
            main.getActionBar().setTitle(main.currentTitle);
        }
        main.drawerOpen = false;
        // Rebuilding the options menu lets it pick up the new drawerOpen value.
        main.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View view) {
        main.drawerOpen = true;
        main.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
        super.onDrawerSlide(view, slideOffset);
        // The flag turns on once an opening drawer passes 0.2 and off once a closing drawer drops
        // under 0.5. For example, offsets 0.1 then 0.25 mark it open, and 0.6 then 0.4 mark it
        // closed.
        if (!main.drawerOpen && slideOffset > 0.2F && slideOffset > lastOffset) {
            main.drawerOpen = true;
            main.invalidateOptionsMenu();
        } else if (lastOffset > slideOffset && slideOffset < 0.5F && main.drawerOpen) {
            main.drawerOpen = false;
            main.invalidateOptionsMenu();
        }
        lastOffset = slideOffset;
    }
}
