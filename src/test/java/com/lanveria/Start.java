/*
 * Walks through the app's first start screen by screen with no assertions: the welcome screen, the
 * guide on its first and last page, the main news list, then the left and right menus. At each
 * step show() prints the window's visible texts to standard output, then lays the decor view out
 * at 480 by 800 pixels and draws it into a PNG under target. NATIVE graphics mode draws with real
 * Android graphics, so the PNGs hold pixels.
 */
package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.activity.HelpActivity;
import com.lanveria.activity.MainActivity;
import com.lanveria.activity.WelcomeAcivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here: launches the launcher activity, follows what it
 * opens, prints what each screen shows and saves a screenshot of each under target/.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends CampusTestCase {

	@Test
	public void start() throws Exception {
		WelcomeAcivity welcome = Robolectric.buildActivity(WelcomeAcivity.class).setup().get();
		show("1-welcome", welcome);
		HelpActivity help = follow(welcome, HelpActivity.class);
		show("2-guide", help);
		((ViewPager) help.findViewById(R.id.help_viewpage)).setCurrentItem(3);
		show("3-guide-last", help);
		help.findViewById(R.id.right_now_iv).performClick();
		MainActivity main = follow(help, MainActivity.class);
		ListView news = (ListView) main.findViewById(R.id.xlv_newsList);
		waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 2);
		Thread.sleep(1500); // the banner turns its first page after a second
		// idle() runs what is queued on the main looper, so the banner's page change is in the
		// screenshot.
		shadowOf(Looper.getMainLooper()).idle();
		show("4-main-news", main);
		// iv_logout toggles the left menu: one click opens it, a second closes it before the right
		// menu opens.
		main.findViewById(R.id.iv_logout).performClick();
		show("5-left-menu", main);
		main.findViewById(R.id.iv_logout).performClick();
		main.findViewById(R.id.right_menuimg).performClick();
		show("6-right-menu", main);
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
		// Exact measure specs fix the root at 480 by 800 whatever the window size; measure and
		// layout must run before draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is named start-<name>.png inside target, which must already exist for
		// FileOutputStream to open it.
		File file = new File("target", "start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view is skipped with its whole subtree, so only what is on screen is printed.
		if (!view.isShown()) {
			return;
		}
		// Buttons are TextViews too, so their labels count; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
