/*
 * Starts MainActivity against the shared local server. If a screen is named, it lets MainActivity
 * start that screen and builds it from the captured intent. It then idles the looper once, prints
 * the visible text of the view tree, and renders the decor view to a PNG. Native graphics mode is
 * what makes the drawing produce real pixels.
 */
package com.example.redcap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the start command (README): runs the local server and launches the app
 * under Robolectric as Android would, MainActivity first; with -Dscreen=NAME (a class under
 * com.example.redcap, e.g. tickets.TrainQueryActivity) MainActivity then starts that screen.
 * Prints what the screen shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		LocalServer.shared();
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		String screen = System.getProperty("screen", "");
		if (!screen.isEmpty()) {
			// Class.forName throws for an unknown name, which fails the run. The start is only
			// recorded, so the next two lines take the intent back and set up that activity with
			// it, keeping its extras.
			activity.startActivity(new Intent(activity, Class.forName("com.example.redcap." + screen)));
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// A condition that is already true makes waitFor idle the main looper exactly once and
		// return.
		TestSupport.waitFor(() -> true);
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:");
		print(root);
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or the stream constructor throws.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}

	/**
	 * Walks the tree depth first in child order. A view with no visible area is skipped together
	 * with all its children, and only non-empty TextView text is printed, indented by two spaces.
	 */
	private static void print(View view) {
		if (!view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
