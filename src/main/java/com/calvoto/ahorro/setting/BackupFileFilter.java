/*
 * Accepts only names that are exactly Ahorro_Backup_, fourteen digits and .json; matches tests the
 * whole name, so any extra text fails.
 */
package com.calvoto.ahorro.setting;

import java.io.File;
import java.io.FilenameFilter;

class BackupFileFilter implements FilenameFilter {
    final RestoreClickListener owner;
    BackupFileFilter(RestoreClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.matches("Ahorro_Backup_\\d{14}\\.json");
    }
}
