/*
 * Listens to the layout's ad transition animation, disabling the layout while it runs and
 * re-enabling it at the end. If the layout's timer is still set when the animation ends, the timer
 * is cancelled, the old group is hidden and, 50 ms later, removed on the handler thread through
 * AnimationHideTask and ViewHider. A nonzero transition result then plays a brief rotation shake
 * whose pivot comes from the layout's size, with density-scaled 320 by 50 fallbacks.
 */
package c.r.x.adview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import ads.util.XScreenCalc;

import java.util.Timer;

final class AnimationCallback implements Animation.AnimationListener {

	final XLayout layout;
	/**
	 * Old ad group to hide; it stays null when the constructor is given none.
	 */
	ViewGroup group;

	public AnimationCallback(XLayout layout, ViewGroup group) {
		this.layout = layout;
		if (group != null) {
			this.group = group;
			// The fallback hide of the old group is armed only when a group is given.
			XLayout.scheduleDelayedViewTask(layout, group);
		}
	}

	public final void onAnimationEnd(Animation animationEnded) {
		this.layout.setEnabled(true);
		if (this.layout.timer != null) {
			this.layout.cancelTimer();
			if (this.group != null) {
				this.group.setVisibility(View.GONE);
				new Timer().schedule(new AnimationHideTask(this), 50);
			}
		}

		int v = this.layout.getTransitionResult();
		if (v != 0) {
			Animation animation;

			int width = this.layout.getWidth();
			int height = this.layout.getHeight();
			double density = XScreenCalc
					.getDensity((Activity) this.layout.activityReference.get());
			int minWidth = XScreenCalc.convertToScreenPixels(320, density);
			int minHeight = XScreenCalc.convertToScreenPixels(50, density);
			XLayout hideLayout = this.layout;
			// A layout under 10 pixels wide or high takes the density-scaled 320 or 50 fallback,
			// so the pivot is not placed near the corner.
			if (width < 10) {
				width = minWidth;
			}

			if (height < 10) {
				height = minHeight;
			}

			// Short shake around the layout's centre
			switch (v) {
			case 1: 
				animation = new RotateAnimation(-5.0F, 5.0F, width / 2,
						height / 2);

				// Six reverse repeats of 50 ms swing the view between -5 and +5 degrees, seven
				// runs or about 350 ms in all.
				animation.setRepeatCount(6);
				animation.setRepeatMode(Animation.REVERSE);
				animation.setDuration(50);
				break;
			default: 
				animation = new RotateAnimation(-5.0F, 5.0F, width / 2,
						height / 2);

				animation.setRepeatCount(6);
				animation.setRepeatMode(Animation.REVERSE);
				animation.setDuration(50);
			}

			hideLayout.startAnimation(animation);
		}
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
		this.layout.setEnabled(false);
	}
}
