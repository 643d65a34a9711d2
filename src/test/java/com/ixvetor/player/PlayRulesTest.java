package com.ixvetor.player;

import static org.junit.Assert.assertEquals;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;
import com.torvovan.McntJniController;
import com.torvovan.PlayInfo;

/**
 * The rules the player jobs rest on: next/previous through the queue with shuffle, the seek
 * timer's three end-of-track rules and repeat. The renderer's answers to the position poll are
 * scripted; everything else goes to the simulated renderer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land", shadows = PlayRulesTest.ScriptedRenderer.class,
		instrumentedPackages = "com.torvovan")
public class PlayRulesTest {

	/** Answers getPlayInfo from a script (state, seconds, duration; null = failure), else playing at 1 s of 30. */
	@Implements(McntJniController.class)
	public static class ScriptedRenderer {
		static final ArrayDeque<int[]> script = new ArrayDeque<>();

		@Implementation
		protected static int getPlayInfo(PlayInfo out) {
			int[] next = script.isEmpty() ? new int[] { 1, 1, 30 } : script.poll();
			if (next.length == 0) return -1;
			out.setTpState(next[0]);
			out.setnCurrSec(next[1]);
			out.setnDuraSec(next[2]);
			return 0;
		}
	}

	Start s;

	@Before
	public void setUp() throws Exception {
		ScriptedRenderer.script.clear();
		s = PlayerJobsTest.start();
		PlayerJobsTest.play(s, PlayerJobsTest.RENDERER, "One");
	}

	@After
	public void tearDown() {
		PlayerJobsTest.exit();
	}

	String title() {
		return ((TextView) s.top().findViewById(R.id.txt_player_Title)).getText().toString();
	}

	void poll(int times, int... answer) {
		for (int i = 0; i < times; i++) ScriptedRenderer.script.add(answer);
	}

	@Test
	public void nextAndPreviousWrapAndFollowTheShuffledOrder() throws Exception {
		s.tap("btn_player_prev");
		assertEquals("Two", title());
		s.tap("btn_player_next");
		assertEquals("One", title());

		s.tap("btn_player_random");
		ArrayList<Integer> order = MainActivity.mQueueManager.arrQueueRandomList;
		assertEquals(0, (int) order.get(0));
		s.tap("btn_player_next");
		assertEquals(MainActivity.mQueueManager.arrQueueList.get(order.get(1)).getTitle(), title());
		s.tap("btn_player_prev");
		s.tap("btn_player_prev");
		assertEquals(MainActivity.mQueueManager.arrQueueList.get(order.get(2)).getTitle(), title());
	}

	@Test
	public void theThreeEndOfTrackRulesObeyRepeat() throws Exception {
		// Rule 1: stopped at the end of a known duration.
		poll(1, 0, 30, 30);
		s.settle(4000);
		assertEquals("Three", title());

		// Rule 2: stopped at 0 three times, once the start-of-play flag is gone.
		ScriptedRenderer.script.add(new int[0]);
		poll(3, 0, 0, 30);
		s.settle(7000);
		assertEquals("Two", title());

		// Rule 3: stopped past 3 s within the last 10 s, three times; repeat one plays Two again.
		s.tap("btn_player_repeat");
		s.tap("btn_player_repeat");
		poll(3, 0, 25, 30);
		s.settle(6000);
		assertEquals("Two", title());
		assertEquals(2, MainActivity.mQueueManager.playIndex);

		// Repeat all wraps from the last song to the first.
		s.tap("btn_player_repeat");
		s.tap("btn_player_repeat");
		assertEquals(1, MainActivity.actMain.nRepeat);
		poll(1, 0, 30, 30);
		s.settle(4000);
		assertEquals("One", title());
	}
}
