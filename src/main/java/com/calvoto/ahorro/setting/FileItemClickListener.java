/*
 * Receives the file name of a tapped row in a backup list.
 */
package com.calvoto.ahorro.setting;

public interface FileItemClickListener {
    void onItemClick(String filename);
}
