/*
 * An ItemTouchHelper callback that passes moves and swipe dismissals to an ItemActionListener.
 * Holders that implement ItemStateListener are told when they are picked up and when they are
 * released. Long-press drag and built-in swipe are both off, so gestures start only through the
 * helper's startDrag or startSwipe. During a swipe it applies the translation itself and fades the
 * item, and clearView restores full opacity.
 */
package com.calvoto.ahorro.touch;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeCallback extends ItemTouchHelper.Callback {
	private final ItemActionListener listener;

	public SwipeCallback(ItemActionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// The listener receives the swiped holder's adapter position.
		listener.onItemDismiss(viewHolder.getAdapterPosition());
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Holders whose view types differ are refused, so onItemMove only ever sees matching
		// pairs.
		if (source.getItemViewType() != target.getItemViewType())
			return false;

		listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
		// Returning true tells the helper the move took place; the listener's boolean result is
		// not used.
		return true;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		int movementFlags;
		if ((recyclerView.getLayoutManager()) instanceof GridLayoutManager) {
			// drag in all four directions, no swipe
			movementFlags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
		} else {
			// drag up and down, swipe sideways
			movementFlags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
		}
		return movementFlags;
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Only non-zero action states notify the holder; releasing is handled in clearView().
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if (viewHolder instanceof ItemStateListener) {
				ItemStateListener item = (ItemStateListener) viewHolder;
				item.onItemSelected();
			}
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// Opacity is reset because onChildDraw lowers it during a swipe, and a reused view would
		// otherwise keep the fade.
		viewHolder.itemView.setAlpha(1.0f);
		if (viewHolder instanceof ItemStateListener) {
			ItemStateListener item = (ItemStateListener) viewHolder;
			item.onItemClear();
		}
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// action state 1 is swiping: fade the item out as it slides away
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// A dX of -150 on a 600 px item gives an alpha of 0.75, reaching 0 at a full-width
			// slide.
			float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
			viewHolder.itemView.setAlpha(alpha);
			viewHolder.itemView.setTranslationX(dX);
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}
}
