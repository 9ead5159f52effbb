package com.rennetix.bravimex.am07;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.WebService;

/**
 * The host's part for the tests and the launcher: the web service stand-in on the port that the
 * string resource webService names, the main looper run while the app's tasks work, and each
 * activity the app asks for started as Android would.
 */
public class AppHost {
	public static final int PORT = 8765;
	public static final File DATA = new File("stubs/webservice/data");

	public static HttpServer startWebService(File data) throws IOException {
		return WebService.start(PORT, data);
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("The app did not get there in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity the app starts and starts it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Class<T> expected) {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (!next[0].getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("Started " + next[0].getComponent().getClassName());
		}
		return (T) Robolectric.buildActivity(expected, next[0]).setup().get();
	}
}
