/*
 * Callback for a chosen backup; callers pass the bare listed file name.
 */
package com.calvoto.ahorro.setting;

public interface FileSelectListener {
    void onFileSelected(String path);
}
