package com.calvoto.ahorro.touch;

import android.support.v7.widget.bl;

/**
 * Called with the holder on which a drag should begin.
 */
public interface DragStarter {
	void onStartDrag(bl viewHolder);
}
