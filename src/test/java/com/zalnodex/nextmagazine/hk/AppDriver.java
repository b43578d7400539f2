/*
 * Starts one server the first time it is needed, keeps it in a static field, and repoints the API
 * at it on every request, because tests change the base URL. Time is driven by idleUntil: it
 * advances the paused main looper in 20 ms steps and sleeps briefly of real time between checks.
 * idle, nextStarted and launchFirstPage all rest on it. launch and returnResult move
 * ActivityControllers through their lifecycle the way Android would for a started activity and its
 * result.
 */
package com.zalnodex.nextmagazine.hk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnodex.api.API;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hk.com.zalnodex.magazine.suddenplus.R;
import stubserver.NewsServer;

/**
 * Does Android's part for the start and the tests: the stub server, the main looper, and starting
 * the activities that the app asks for.
 */
public class AppDriver {
	/**
	 * Null until the first server() call, then shared by every later test.
	 */
	static NewsServer server;

	/** Starts the stub server once and points the app's API at it. */
	public static NewsServer server() throws java.io.IOException {
		if (server == null)
			server = NewsServer.start(0);
		// Set on every call, not only at first start, so a base URL changed by an earlier test is
		// undone.
		API.setApiBaseURL(server.apiBaseUrl());
		return server;
	}

	/** For each test: the server's data as its file holds it, nothing received yet, the API pointed at it. */
	public static NewsServer freshServer() throws java.io.IOException {
		server();
		server.reloadData();
		server.clearReceived();
		return server;
	}

	/** Runs the main looper (and its clock) until the condition holds; false after the time limit. */
	public static boolean idleUntil(BooleanSupplier done, long limitMs) {
		// The limit is wall-clock time, while each pass also moves the looper's clock 20 ms. With
		// a 500 ms limit and 10 ms sleeps, at most about 50 passes run, so looper time can move
		// ahead of real time.
		long end = System.currentTimeMillis() + limitMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Checked only after a step, so even a condition that already holds lets one 20 ms
			// step run first.
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure instead of being rethrown.
				return false;
			}
		}
		return false;
	}

	/** Lets the looper run for a while. */
	public static void idle(long ms) {
		// A condition that never holds makes idleUntil use the whole time. Its false result is
		// ignored.
		idleUntil(() -> false, ms);
	}

	/** The next activity that the app started, waiting for it up to the limit, or null. */
	public static Intent nextStarted(long limitMs) {
		final Intent[] next = new Intent[1];
		// Each successful getNextStartedActivity call takes one intent off the list of started
		// activities. The one-element array carries that intent out of the lambda.
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, limitMs);
		return next[0];
	}

	/** Creates, starts and resumes the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so the intent must be explicit. With no
		// component, getComponent() is null and this line throws.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	/** Starts Loading with the launcher intent and follows it (through the tutorial, skipped) to the first page. */
	public static Activity launchFirstPage() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Loading.class.getName());
		ActivityController<Loading> loading = Robolectric.buildActivity(Loading.class, main).setup();
		Intent next = nextStarted(20000);
		// When Loading first starts the Tutorial, the Tutorial is launched while Loading is paused
		// and stopped as a covered activity would be. Skip is pressed, and the result goes back to
		// Loading, which is then expected to start the first page.
		if (next != null && Tutorial.class.getName().equals(next.getComponent().getClassName())) {
			ActivityController<Activity> tutorial = launch(next);
			loading.pause().stop();
			((Tutorial) tutorial.get()).onSkip(null); // the Skip button
			returnResult(loading, tutorial, next);
			next = nextStarted(20000);
		}
		// Null when Loading starts nothing within the limit.
		return next == null ? null : launch(next).get();
	}

	/** Hands a finished activity's result back to the one that started it, in Android's order. */
	public static void returnResult(ActivityController<? extends Activity> caller, ActivityController<? extends Activity> callee, Intent request) {
		// Result delivery happens between the caller's restart and its resume, as Android delivers
		// it before onResume. The callee is only stopped and destroyed after that.
		callee.pause();
		caller.restart();
		shadowOf(caller.get()).receiveResult(request, shadowOf(callee.get()).getResultCode(), shadowOf(callee.get()).getResultIntent());
		caller.resume();
		callee.stop().destroy();
	}

	/** The texts of the visible TextViews with the given id, in view order. */
	public static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<String>();
		collect(root, id, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		// A hidden view hides its whole subtree, because this returns before visiting any
		// children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v.getId() == id && v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}
}
