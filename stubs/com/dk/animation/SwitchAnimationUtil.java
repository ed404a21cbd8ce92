/*
 * Stand-in for the third-party com.dk.animation library, which no registry serves: only the members
 * this app calls, written from its calls. It scales a view's children in, one after another.
 */
package com.dk.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class SwitchAnimationUtil {

	public enum AnimationType {
		SCALE
	}

	private final int delay;
	private final int duration;
	private final boolean deep;
	private int order;

	/**
	 * @param delay    milliseconds between the starts of two children
	 * @param duration milliseconds each child takes
	 * @param deep     also animate the children of nested groups one by one
	 */
	public SwitchAnimationUtil(int delay, int duration, boolean deep) {
		this.delay = delay;
		this.duration = duration;
		this.deep = deep;
	}

	public void startAnimation(View root, AnimationType type) {
		order = 0;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				animate(group.getChildAt(i));
			}
		} else {
			animate(root);
		}
	}

	private void animate(View view) {
		if (deep && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				animate(group.getChildAt(i));
			}
			return;
		}
		ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(duration);
		scale.setStartOffset((long) delay * order++);
		view.startAnimation(scale);
	}
}
