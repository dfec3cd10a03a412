package com.calvoto.ahorro.summary;

import android.animation.Animator;
import android.graphics.Color;

import com.calvoto.ahorro.R;

/**
 * Drives the pig flip. flip-from ends by showing budget minus expense, then flip-to turns the pig
 * back in.
 */
class PigAnimatorListener implements Animator.AnimatorListener {

	final BudgetFragment owner;
	/**
	 * Copied at the start of flip-from, so amounts loaded during the animation do not change the
	 * result shown.
	 */
	private double budget, expense;
	private boolean cancelled;

	PigAnimatorListener(BudgetFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		if (owner.pigGroup == null) {
			// Animator calls onAnimationEnd after a cancel, so this flag stops that end from
			// starting flip-to.
			cancelled = true;
			return;
		}

		owner.pigGroup.setScaleX(1f);
		owner.pigGroup.setScaleY(1f);
		owner.pigGroup.setAlpha(1f);
		cancelled = true;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (owner.pigImage == null) {
			return;
		}

		if (owner.animState == 0) {
			if (budget > expense) {
				owner.pigImage.setImageResource(R.drawable.summary_pig_income);
				// Surplus shown with the currency symbol removed; e.g. budget 10000 and expense
				// 7500 give "+" and 2500 formatted without the symbol.
				owner.resultLabel.setText("+"
						+ owner.currencyFormat.format(budget - expense).replace(
								owner.currencyFormat.getCurrency().getSymbol(),
										""));
				owner.resultLabel.setTextColor(Color.parseColor("#2ea6a5"));
			} else if (budget < expense) {
				owner.pigImage.setImageResource(R.drawable.summary_pig_expense);
				owner.resultLabel.setText("-"
						+ owner.currencyFormat.format(expense - budget).replace(
								owner.currencyFormat.getCurrency().getSymbol(), ""));
				owner.resultLabel.setTextColor(Color.parseColor("#ee615a"));
			} else {
				owner.pigImage.setImageResource(R.drawable.summary_pig_gray);
				owner.resultLabel.setText("0");
				owner.resultLabel.setTextColor(owner.getActivity().getResources()
						.getColor(R.color.summary_text));
			}
			if (!cancelled) {
				owner.animState = 1;
				owner.flipToAnimator.start();
			}
		} else {
			// flip-to finished; the next start() snapshots fresh amounts.
			owner.animState = 0;
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		cancelled = false;
		if (owner.animState == 0) {
			budget = owner.amounts[1];
			expense = owner.amounts[2];
		}
	}

}
