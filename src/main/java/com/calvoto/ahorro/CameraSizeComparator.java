/*
 * Sorts camera sizes so the largest pixel area comes first; compare casts both arguments to
 * Camera.Size, so anything else throws ClassCastException.
 */
package com.calvoto.ahorro;

import android.hardware.Camera;

import java.util.Comparator;

class CameraSizeComparator implements Comparator
{
    final BarcodeScan scan;

    CameraSizeComparator(BarcodeScan barcodescan)
    {
        scan = barcodescan;
    }

    // Orders sizes by descending area.
    public int compareSizes(android.hardware.Camera.Size size, android.hardware.Camera.Size other)
    {
        // E.g. 640x480 (307200) against 320x240 (76800) gives -1, so the larger size sorts
        // earlier; equal areas give 0.
        int area = size.height * size.width;
        int otherArea = other.height * other.width;
        if(otherArea < area)
            return -1;
        return otherArea <= area ? 0 : 1;
    }

    public int compare(Object obj, Object obj1)
    {
        return compareSizes((android.hardware.Camera.Size)obj, (android.hardware.Camera.Size)obj1);
    }
}
