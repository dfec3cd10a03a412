package com.calvoto.ahorro.touch;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.a.g;
import android.support.v7.widget.bl;
import android.support.v7.widget.s;

/**
 * Forwards moves and dismissals to the listener and fades items out while they are being swiped.
 */
public class SwipeCallback extends g {
	private final ItemActionListener listener;

	public SwipeCallback(ItemActionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean a() {
		return false;
	}

	@Override
	public void a(bl viewHolder, int direction) {
		listener.onItemDismiss(viewHolder.e());
	}

	@Override
	public boolean b() {
		return false;
	}

	@Override
	public boolean b(RecyclerView recyclerView, bl source, bl target) {
		// Holders whose g() values differ are refused, so onItemMove only ever sees matching
		// pairs.
		if (source.g() != target.g())
			return false;

		// The listener's boolean result is ignored; a forwarded move is always reported as
		// accepted.
		listener.onItemMove(source.e(), target.e());
		return true;
	}

	@Override
	public int a(RecyclerView recyclerView, bl viewHolder) {
		int movementFlags;
		if ((recyclerView.getLayoutManager()) instanceof s) {
			// drag in all four directions, no swipe
			movementFlags = b(15, 0);
		} else {
			// drag up and down, swipe sideways
			movementFlags = b(3, 48);
		}
		return movementFlags;
	}

	@Override
	public void b(bl viewHolder, int actionState) {
		// Only non-zero action states notify the holder; releasing is handled in c().
		if (actionState != 0) {
			if (viewHolder instanceof ItemStateListener) {
				ItemStateListener item = (ItemStateListener) viewHolder;
				item.onItemSelected();
			}
		}
		super.b(viewHolder, actionState);
	}

	@Override
	public void c(RecyclerView recyclerView, bl viewHolder) {
		super.c(recyclerView, viewHolder);
		// Restores the opacity that the swipe fade in the drawing override lowered.
		viewHolder.a.setAlpha(1.0f);
		if (viewHolder instanceof ItemStateListener) {
			ItemStateListener item = (ItemStateListener) viewHolder;
			item.onItemClear();
		}
	}

	@Override
	public void a(Canvas c, RecyclerView recyclerView, bl viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// action state 1 is swiping: fade the item out as it slides away
		if (actionState == 1) {
			// Opacity falls linearly with distance: a dX of half the width gives alpha 0.5.
			float alpha = 1 - Math.abs(dX) / (float) viewHolder.a.getWidth();
			viewHolder.a.setAlpha(alpha);
			viewHolder.a.setTranslationX(dX);
		} else {
			super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}
}
