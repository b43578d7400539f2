/*
 * Runs the app once as a plain program: main hands this class to JUnit, whose Robolectric runner
 * calls start. start launches the first page, waits, then prints the screen's class, its header
 * text and each news title, and stops the news server.
 */
package com.zalnodex.nextmagazine.hk;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import hk.com.zalnodex.magazine.suddenplus.R;

/**
 * The start (not a test): mvn -q test-compile exec:exec@start. Robolectric stands for the device; the
 * app is started from its launcher intent against the stub news server, and the first page is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		// JUnitCore runs the single @Test method under the runner named on the class, so the
		// Android classes work without a device.
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		// Each failure's trace was already printed to stderr. The exit code is 0 only when start
		// passed, and 1 otherwise.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		System.out.println("News server: " + AppDriver.server().baseUrl());
		Activity page = AppDriver.launchFirstPage();
		// A null page means launching produced no activity, so the run fails before any view is
		// read.
		if (page == null)
			throw new AssertionError("Loading opened no page");
		// Lets queued work run for up to 3000 ms before the views are read.
		AppDriver.idle(3000);
		View root = page.getWindow().getDecorView();
		System.out.println("Screen: " + page.getClass().getSimpleName());
		System.out.println("Header: " + AppDriver.texts(root, R.id.header_title));
		for (String title : AppDriver.texts(root, R.id.news_title))
			System.out.println("  - " + title);
		// The server is stopped only on the success path; a thrown error skips this line.
		AppDriver.server().stop();
	}
}
