package com.galbefen;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/** Test helper: finds what an activity's window shows. */
public final class Views {

	/** Waits until a visible view of a's window shows text; returns the first. */
	public static View find(Activity a, String text) throws InterruptedException {
		ArrayList<View> out = new ArrayList<View>();
		TestSupport.waitFor(() -> {
			out.clear();
			a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
			return !out.isEmpty();
		});
		return out.get(0);
	}
}
