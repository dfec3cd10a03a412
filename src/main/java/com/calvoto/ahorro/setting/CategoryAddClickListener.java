/*
 * Handles the add button on the category screen. Unless a transition is running, it leaves edit
 * mode first and then opens SettingCategoryEdit for the current category type under REQUEST_ADD.
 */
package com.calvoto.ahorro.setting;

import android.content.Intent;
import android.view.View;

class CategoryAddClickListener implements View.OnClickListener {
     final SettingCategory category;
     CategoryAddClickListener(final SettingCategory activity) {
          this.category = activity;
     }

     @Override
     public void onClick(View v) {
          if (!(category.inTransition)) {
               // Edit mode is closed before opening the editor, so the list no longer shows the
               // reorder handles.
               if (category.editMode) {
                    category.toggleEditMode();
               }

               Intent intent = new Intent(category, SettingCategoryEdit.class);

               intent.putExtra("target", category.currentType);
               category.startActivityForResult(intent, SettingCategory.REQUEST_ADD);
          }
     }
}
