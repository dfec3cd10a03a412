/*
 * Forwards each tap on a drawer list row to AhorroMain.selectItem, passing only the row's
 * position, not its id.
 */
package com.calvoto.ahorro;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final AhorroMain main;

    DrawerItemClickListener(AhorroMain main) {
        this.main = main;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        main.selectItem(position);
    }
}
