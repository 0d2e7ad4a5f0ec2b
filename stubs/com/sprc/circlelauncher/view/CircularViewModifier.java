/*
 * Working stand-in for the CircleLauncher row modifier, which no registry serves, written from
 * this app's calls: it puts the rows of a list on an arc.
 */
package com.sprc.circlelauncher.view;

import android.view.View;
import android.widget.AbsListView;

public class CircularViewModifier {

	/**
	 * Shifts the row sideways by its distance from the list's vertical centre, along a circle whose
	 * radius is the list's height: the middle row stays put and the rows above and below it bend
	 * away to the right.
	 */
	public void applyToView(View v, AbsListView parent) {
		float radius = parent.getHeight();
		float dy = Math.min(Math.abs(v.getTop() + v.getHeight() / 2f - radius / 2f), radius);
		v.setTranslationX(radius - (float) Math.sqrt(radius * radius - dy * dy));
	}
}
