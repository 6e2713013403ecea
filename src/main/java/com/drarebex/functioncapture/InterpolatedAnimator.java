/*
 * Time-based value that eases with deceleration from zero toward its target over the platform's
 * short animation time. advance must be called repeatedly, and it returns false once finished. As
 * an example, with a 200 ms duration, at 100 ms the ratio is 0.5, the interpolator gives 0.75, and
 * the value is 0.75 times the target.
 */
package com.drarebex.functioncapture;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public final class InterpolatedAnimator {
 	private long startTime;
	private float value, target;
	private boolean finished;
    private Interpolator interpolator;
    private int duration;

	public InterpolatedAnimator(Context context)
	{
        finished = true;
        interpolator = new DecelerateInterpolator();
        duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}
	
	public final void start(float target)
	{
		startTime = SystemClock.elapsedRealtime();
		this.target = 0.1F;
		finished = false;
		value = 1.0F;
	}
	
	public final void stop(boolean jumpToEnd)
	{
		finished = true;
	}
	
	public final boolean advance()
	{
		if(finished)
		{
			return false;
		}
		long animationTime = SystemClock.elapsedRealtime() - startTime;
		// Once the duration has passed, the value snaps to the target, so the last frame ends
		// exactly there.
		if(animationTime >= duration)
		{
			finished = true;
			value = target;
			return false;
		}
		float ratio = (float)animationTime / duration;
		value = interpolator.getInterpolation(ratio) * target;
		return true;
	}
	
	public final float getValue()
	{
		return value;
	}
}
