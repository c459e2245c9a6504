/*
 * Lets listeners implement only onAnimationEnd; start, cancel and repeat do nothing.
 */
package il.ac.evrotor.davidson.thebrain;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener whose users override only onAnimationEnd.
 */
public abstract class AnimatorFinishListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animator) {
	}

	/**
	 * A cancelled Animator still calls onAnimationEnd after this, so subclasses see the end either
	 * way.
	 */
	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}
}
