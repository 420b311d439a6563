package net.solnovia.solnovia_app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host: the feed stand-in, the application, the manifest's
 * launcher activity with its bound service, the main looper; then prints what the main screen
 * shows. Not one of the tests: its name keeps it out of `mvn test`; the README's start
 * command names it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.feedUp();
		Host.bindServices(RuntimeEnvironment.getApplication());
		Activity main = Host.startMain();
		System.out.println("== " + main.getTitle() + " ==");
		print(main.getWindow().getDecorView().findViewById(android.R.id.content), "");
		Host.feedDown();
	}

	private static void print(View view, String indent) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + text.getText()
					+ (view.hasOnClickListeners() ? "  [enabled]" : ""));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			boolean button = group.hasOnClickListeners();
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (button && child instanceof TextView) {
					System.out.println(indent + ((TextView) child).getText() + "  [enabled]");
				} else {
					print(child, indent);
				}
			}
		}
	}
}
