/*
 * Checks both ways WelcomeAcivity starts, with the "help" preferences key helpfalg as the link
 * between them. With no flag stored it opens HelpActivity, whose button on the last guide page
 * opens MainActivity and stores the flag as 1. With the flag already 1 it starts nothing until
 * 2000 ms of main-looper time have passed, then opens MainActivity and finishes.
 */
package com.lanveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lanveria.activity.HelpActivity;
import com.lanveria.activity.MainActivity;
import com.lanveria.activity.WelcomeAcivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends CampusTestCase {

	@Test
	public void firstStartShowsGuideThenMainWithNewsAndMenu() throws Exception {
		WelcomeAcivity welcome = Robolectric.buildActivity(WelcomeAcivity.class).setup().get();
		HelpActivity help = follow(welcome, HelpActivity.class);
		((ViewPager) help.findViewById(R.id.help_viewpage)).setCurrentItem(3);
		help.findViewById(R.id.right_now_iv).performClick();
		MainActivity main = follow(help, MainActivity.class);
		// The guide's last-page button stores helpfalg as 1; getInt returns 0 when the key is
		// missing.
		assertEquals(1, app().getSharedPreferences("help", Context.MODE_PRIVATE).getInt("helpfalg", 0));

		ListView news = (ListView) main.findViewById(R.id.xlv_newsList);
		waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 2);
		// The school news panel shows first, and the information panel stays hidden until
		// iv_logout is clicked.
		assertTrue(main.findViewById(R.id.school_news).isShown());
		assertFalse(main.findViewById(R.id.news_information).isShown());
		main.findViewById(R.id.iv_logout).performClick();
		assertTrue(main.findViewById(R.id.news_information).isShown());
	}

	@Test
	public void laterStartOpensMainAfterSplash() throws Exception {
		// commit() writes the flag before the welcome screen reads it.
		app().getSharedPreferences("help", Context.MODE_PRIVATE).edit().putInt("helpfalg", 1).commit();
		WelcomeAcivity welcome = Robolectric.buildActivity(WelcomeAcivity.class).setup().get();
		// Nothing starts at once, only after the splash delay.
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		// idleFor moves the main looper's clock on 2000 ms and runs the delayed start posted in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		follow(welcome, MainActivity.class);
		assertTrue(welcome.isFinishing());
	}
}
