/*
 * A ProgressBar subclass that keeps an animate flag and two value animators, one for primary and
 * one for secondary progress. When the view leaves its window, it cancels whichever animators
 * exist.
 */
package com.dravevia.nosmoking;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends ProgressBar {

    private static final Interpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private ValueAnimator animator;
    private ValueAnimator animatorSecondary;
    /**
     * Defaults to true; in this code the value is only stored and returned.
     */
    private boolean animate = true;

    public ProgressBarAnimation(Context context) {
        super(context);
    }

    public ProgressBarAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /**
     * Cancelling here stops animators from updating a view that is no longer attached. Each
     * animator is checked first because it is null until one is assigned.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animator != null) {
            animator.cancel();
        }

        if (animatorSecondary != null) {
            animatorSecondary.cancel();
        }
    }
}
