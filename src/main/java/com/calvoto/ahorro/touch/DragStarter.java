/*
 * Callback used to ask that a drag begin for the given RecyclerView holder.
 */
package com.calvoto.ahorro.touch;

import android.support.v7.widget.RecyclerView;

public interface DragStarter {
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
