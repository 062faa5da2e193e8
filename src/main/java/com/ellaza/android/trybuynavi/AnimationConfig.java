/*
 * Builds a set of shared view animations once, in a static initializer, and exposes them as public
 * static fields for screens to start on their views. The push animations move a view by one full
 * width or height of itself over 300 ms. The fade and zoom animations run for 400 ms, and the
 * incoming ones wait 400 ms so they begin as the matching outgoing one ends. Each field holds a
 * single instance, so every caller shares the same object and its settings.
 */
package com.ellaza.android.trybuynavi;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationConfig {
	public static Animation push_left_in ;
	public static Animation push_left_out ;
	public static Animation push_right_in ;
	public static Animation push_right_out ;
	public static Animation push_top_in ;
	public static Animation push_top_out ;
	public static Animation push_down_in ;
	public static Animation push_down_out ;

	public static Animation fade_in ;
	public static Animation fade_out ;
	public static Animation zoom_in ;
	public static Animation zoom_out ;

	public static Animation solid_in ;
	public static Animation solid_out ;

	public static AnimationSet hyperspace_in ;
	public static AnimationSet hyperspace_out ;

	static {
		// TranslateAnimation arguments come in the order fromX, toX, fromY, toY, each in units of
		// the view's own size. This one starts one width to the right (1.0) and ends in place
		// (0.0), so the view slides in leftward.
		push_left_in = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		push_left_in.setDuration(300);

		// Goes from 0 to -1.0 width, so the view leaves to the left.
		push_left_out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		push_left_out.setDuration(300);

		// Mirror of push_left_in: starts one width to the left and slides in rightward.
		push_right_in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				-1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		push_right_in.setDuration(300);

		push_right_out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		push_right_out.setDuration(300);

		// Only Y changes: it starts one height below (1.0) and rises into place. push_top_out
		// leaves upward (0 to -1), push_down_in drops in from one height above (-1 to 0), and
		// push_down_out leaves downward (0 to 1).
		push_top_in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		push_top_in.setDuration(300);

		push_top_out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		push_top_out.setDuration(300);

		push_down_in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		push_down_in.setDuration(300);

		push_down_out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		push_down_out.setDuration(300);

		fade_in = new AlphaAnimation(0, 1);
		fade_in.setDuration(400);
		// The 400 ms offset equals fade_out's duration, so a fade_out/fade_in pair takes 800 ms
		// and the new view shows only after the old one is gone.
		fade_in.setStartOffset(400);

		fade_out = new AlphaAnimation(1, 0);
		fade_out.setDuration(400);

		// Scales both axes from 0 to 1 around the view's centre (pivot 0.5, 0.5 of itself), so the
		// view grows out of a point.
		zoom_in = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		zoom_in.setDuration(400);
		zoom_in.setStartOffset(400);

		zoom_out = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		zoom_out.setDuration(400);

		// Passing true makes the children share the set's interpolator. The view makes one full
		// turn from 0 to -360 degrees about its centre while zoom_in grows it. The set uses the
		// same zoom_in object held in the static field.
		hyperspace_in = new AnimationSet(true);
		RotateAnimation rai = new RotateAnimation(
				0, -360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f
				);
		rai.setDuration(400);
		hyperspace_in.addAnimation(rai);
		hyperspace_in.addAnimation(zoom_in);
		hyperspace_in.setStartOffset(400);

		hyperspace_out = new AnimationSet(true);
		// Rotating from 360 down to 0 turns in the same direction as hyperspace_in. This set has
		// no start offset, so it begins at once.
		RotateAnimation rao = new RotateAnimation(
				360, 0, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f
				);
		rao.setDuration(400);
		hyperspace_out.addAnimation(rao);
		hyperspace_out.addAnimation(zoom_out);
	}
}
