/*
 * Toggles a description popup for rows of an ItemDetailDialog list: a click first hides any open
 * popup, and a click on a row whose info icon is visible marks that icon pressed and shows the
 * item's "descr" text below the row.
 */
package com.calvoto.ahorro.customview;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calvoto.ahorro.R;

class DetailItemClickListener implements AdapterView.OnItemClickListener {

    final ItemDetailDialog owner;

    DetailItemClickListener(ItemDetailDialog ownerDialog) {
        owner = ownerDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // hide description popup existing
        if (owner.selectedIcon != null) {
            owner.clearDescription();
            // Clicking the row whose icon is already selected only closes its popup, so repeated
            // clicks on one row toggle it.
            if (owner.selectedIcon.equals(view.findViewById(R.id.item_info))) {
                owner.selectedIcon = null;
                return;
            }
        }

        if (view.findViewById(R.id.item_info).getVisibility() == View.VISIBLE) {
            // locate which info icon is clicked
            owner.selectedIcon = ((ImageView) view.findViewById(R.id.item_info));
            owner.selectedIcon.setPressed(true);
            // get the position on the screen for the description popup window
            int descriptionY = view.getBottom() + parent.getTop()
                + (owner.cancelButton.getTop() + owner.cancelButton.getBottom()) / 2;

            // show the description at that position
            owner.descriptionContainer.setVisibility(View.VISIBLE);
            // The vertical position sums the row's bottom, the list's top and the midpoint of the
            // cancel button's top and bottom.
            owner.descriptionContainer.setY(descriptionY);
            owner.descriptionView
                .setText(((ContentValues) owner.adapter.getItem(position)).getAsString("descr"));
        }
    }
}
