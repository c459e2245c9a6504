/*
 * Lets listeners implement only onAnimationEnd: the start and repeat callbacks are empty, so
 * subclasses need not write them.
 */
package il.ac.evrotor.davidson.thebrain;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose users override only onAnimationEnd.
 */
public abstract class AnimationFinishListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
