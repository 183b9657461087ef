/*
 * Animates a view's width or height from a start size to an end size. It rewrites the view's
 * layout params on every frame and requests a new layout, so surrounding views reflow as the view
 * grows or shrinks.
 */
package nz.co.selvevan.agent.android.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    protected int startSize;
    protected int sizeDelta;
    private boolean horizontal;
    private View target;

    public ResizeAnimation(boolean aHorizontal, int startS, int endS, View aTarget, int duration, AnimationListener listener) {
        startSize = startS;
        horizontal = aHorizontal;
        sizeDelta = endS - startS;
        target = aTarget;
        setDuration(duration);
        if (listener != null) {
            setAnimationListener(listener);
        }
        this.setFillAfter(true);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (horizontal) {
            // Example: start 100 and end 300 give a delta of 200, so at interpolated time 0.5 the
            // width is 100 + 100 = 200; the cast truncates toward zero.
            target.getLayoutParams().width = startSize + (int) (sizeDelta * interpolatedTime);
        } else {
            target.getLayoutParams().height = startSize + (int) (sizeDelta * interpolatedTime);
        }
        target.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
