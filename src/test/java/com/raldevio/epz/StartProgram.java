package com.raldevio.epz;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program (README: mvn -B -ntp test -Dtest=StartProgram): the stub backend, then the launcher
 * activity, which moves on by itself; prints the activity that is showing and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		TestApp.backend();
		Activity showing = Robolectric.buildActivity(AppStart.class).setup().get();
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			Activity next = TestApp.next(showing);
			if (next == null) {
				break;
			}
			showing = next;
		}
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("Showing: " + showing.getClass().getName());
		for (String text : TestApp.texts(showing.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
