/*
 * Exercises the music screen, its past-month list and the song collection under Robolectric, with
 * the songs served by the base class's server. song() registers each month's URL with
 * ShadowMediaPlayer so playback can start. The create listener installed before each test records
 * every player, so that last() and playing() look at the newest one. Collected songs are written
 * into the MusicHelper database by store() or by the collect button, then read back from the music
 * screen's queue and from CollectActivity. rows() waits for a list's adapter and joins the chosen
 * text fields of each row.
 */
package app.zalrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.zalrebex.db.MusicHelper;
import app.zalrebex.ui.CollectActivity;
import app.zalrebex.ui.MainActivity;
import app.zalrebex.ui.MusicActivity;
import app.zalrebex.util.InterfaceCall;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.VenueServer;

public class MusicTest extends VenueTestBase {
	/**
	 * Holds every shadow player created during the test, in creation order; JUnit makes a new
	 * instance for each test, so the list starts empty each time.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void watchPlayers() {
		// Installed before any activity is set up, so players created during setup are recorded
		// too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@Test
	public void newestSongPlaysStopsAndIsCollectedOnce() {
		// Without an autoTime extra the screen opens the newest month, 2026-12, so that month's
		// song must be registered before setup.
		String url = song("2026-12");
		MusicActivity music = Robolectric.setupActivity(MusicActivity.class);
		waitFor(() -> text(music, R.id.music_song).equals("雪夜留声机"));
		assertEquals("北岸三重奏", text(music, R.id.music_singer));
		click(music, R.id.music_start);
		waitFor(() -> playing(url));
		// A second click stops playback and releases the player, which the shadow reports as END;
		// the third click must therefore create a new player.
		click(music, R.id.music_start);
		assertEquals(State.END, last().getState());
		click(music, R.id.music_start);
		waitFor(() -> playing(url));
		click(music, R.id.music_collect);
		assertEquals(Arrays.asList("雪夜留声机 北岸三重奏"), rows(music, R.id.lv_play_queue, R.id.music_title, R.id.music_Artist));
		// Tapping the queued song starts a screen that carries the song URL in the "save" extra.
		tap(music.findViewById(R.id.lv_play_queue), 0);
		assertEquals(url, nextStarted().getStringExtra("save"));
	}

	@Test
	public void aRecreatedMusicScreenShowsOneTabWithItsMonthsSong() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class).putExtra("autoTime", "2026-11");
		ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class, intent).setup();
		// Switches to the past tab before recreating, so the recreated screen must restore exactly
		// one visible tab rather than show both.
		click(controller.get(), R.id.music_past);
		MusicActivity music = controller.recreate().get();
		waitFor(() -> text(music, R.id.music_song).equals("午后的咖啡馆"));
		ViewGroup show = music.findViewById(R.id.music_show);
		int shown = 0;
		for (int i = 0; i < show.getChildCount(); i++) {
			shown += show.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void pastMonthsNewestFirstAndATapOpensThatMonthsSong() throws Exception {
		MusicActivity music = Robolectric.setupActivity(MusicActivity.class);
		click(music, R.id.music_past);
		// Each yyyy-MM month is shown as a year-month label, with the newest first.
		assertEquals(Arrays.asList("2026年12月", "2026年11月", "2026年10月"), rows(music, R.id.past_music_list, R.id.wangqi));
		// Row 1 is 2026年11月, and its intent carries the raw month text.
		tap(music.findViewById(R.id.past_music_list), 1);
		Intent intent = nextStarted();
		assertEquals("2026-11", intent.getStringExtra("autoTime"));
		Activity again = follow(intent);
		waitFor(() -> text(again, R.id.music_song).equals("午后的咖啡馆"));
		assertEquals("周遥", text(again, R.id.music_singer));
	}

	@Test
	public void pastMonthsThatFailToLoadSaySo() {
		// Points the interface URL away from excute_app.do, so the past-month request gets no
		// usable answer and the screen must show its failure toast.
		InterfaceCall.getInstance().setInterfaceUrl(server.url().replace("excute_app.do", "gone.do"));
		MusicActivity music = Robolectric.setupActivity(MusicActivity.class);
		click(music, R.id.music_past);
		waitFor(() -> ShadowToast.showedToast("获取数据失败"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPastMonthWithoutADateListsLast() throws Exception {
		// The server's month list is changed in place; the added entry has an empty date and a
		// title, and it must be listed after every dated month, shown by its title.
		Field months = VenueServer.class.getDeclaredField("months");
		months.setAccessible(true);
		((List<String[]>) months.get(server)).add(new String[] { "", "特别专辑" });
		MusicActivity music = Robolectric.setupActivity(MusicActivity.class);
		click(music, R.id.music_past);
		assertEquals(Arrays.asList("2026年12月", "2026年11月", "2026年10月", "特别专辑"), rows(music, R.id.past_music_list, R.id.wangqi));
	}

	@Test
	public void collectedSongsStayReadableAndDeletable() {
		MusicHelper helper = new MusicHelper(RuntimeEnvironment.getApplication());
		// The cursor is taken before any row exists, yet it counts 1 after two inserts and one
		// delete, so its count is read when first asked, not when the query is made.
		Cursor songs = helper.query();
		ContentValues values = new ContentValues();
		values.put("music_name", "秋日慢板");
		helper.insert(values);
		helper.insert(values);
		// Ids start at 1 in the fresh database, so this removes the first insert.
		helper.delecte(1);
		assertEquals(1, songs.getCount());
		helper.close();
		// A delete made after close must still reach the database and remove the last row.
		helper.delecte(2);
		assertEquals(0, helper.query().getCount());
	}

	@Test
	public void collectionListsStoredSongsAndATapPlaysIt() throws Exception {
		store("秋日慢板", "林间乐队", song("2026-10"));
		String second = store("午后的咖啡馆", "周遥", song("2026-11"));
		List<String> stored = Arrays.asList("秋日慢板 林间乐队", "午后的咖啡馆 周遥");
		MusicActivity music = Robolectric.setupActivity(MusicActivity.class);
		click(music, R.id.music_collect);
		assertEquals(stored, rows(music, R.id.lv_play_queue, R.id.music_title, R.id.music_Artist));
		tap(music.findViewById(R.id.lv_play_queue), 1);
		assertEquals(second, nextStarted().getStringExtra("save"));
		// The same stored songs must also appear through the member centre's collection entry,
		// which needs a logged-in member.
		registerAndLogin();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.menu_member);
		// The member page builds its entries only after loading, so wait until the collection
		// entry exists.
		waitFor(() -> main.findViewById(R.id.members_music_collection) != null);
		click(main, R.id.members_music_collection);
		Activity collect = follow(nextStarted());
		assertEquals(stored, rows(collect, R.id.collect_listview, R.id.music_collect_name, R.id.music_collect_singer));
		tap(collect.findViewById(R.id.collect_listview), 1);
		// Tapping a collected song opens the music screen, which must play that song and show its
		// stored name and singer.
		Activity again = follow(nextStarted());
		waitFor(() -> playing(second));
		assertEquals("午后的咖啡馆", text(again, R.id.music_song));
		assertEquals("周遥", text(again, R.id.music_singer));
	}

	@Test
	public void downloadSavesTheTappedRowsSong() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		store("秋日慢板", "林间乐队", song("2026-10"));
		store("午后的咖啡馆", "周遥", song("2026-11"));
		CollectActivity collect = Robolectric.setupActivity(CollectActivity.class);
		ListView list = collect.findViewById(R.id.collect_listview);
		// Binds row 0, then row 1, each without a recycled view, so each row keeps its own
		// download button.
		View first = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, null, list);
		// Clicking the first row's button after the second row was bound must save the first row's
		// song, in a file named after its month.
		first.findViewById(R.id.xz).performClick();
		File dir = Environment.getExternalStorageDirectory();
		// Polls until the first song's file is completely written; the second row's file must
		// never be created.
		waitFor(() -> new File(dir, "2026-10.wav").length() == 8044);
		assertFalse(new File(dir, "2026-11.wav").exists());
	}

	/** The month's song URL on the server, known to the shadow media player. */
	private String song(String autoTime) {
		// Swaps the request endpoint for the music path; for example, 2026-11 gives
		// …/music/2026-11.wav.
		String url = server.url().replace("excute_app.do", "music/" + autoTime + ".wav");
		// MediaInfo gives a duration of 1000 ms and no preparation delay; without registered info
		// the shadow player rejects this data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return url;
	}

	private static String store(String name, String singer, String url) {
		ContentValues values = new ContentValues();
		values.put("music_name", name);
		values.put("music_singer", singer);
		values.put("savePath", url);
		new MusicHelper(RuntimeEnvironment.getApplication()).insert(values);
		return url;
	}

	private ShadowMediaPlayer last() {
		return players.get(players.size() - 1);
	}

	private boolean playing(String url) {
		// Returns false before any player exists, and only the newest player counts, so an earlier
		// released player with the same URL cannot satisfy it.
		return !players.isEmpty() && last().getState() == State.STARTED
				&& last().getDataSource().equals(DataSource.toDataSource(url));
	}

	/** The list's rows, each its fields' texts joined by a space. */
	private static List<String> rows(Activity activity, int listId, int... fields) {
		// The list may not exist until its tab or page is shown, so wait for both the view and its
		// adapter.
		waitFor(() -> activity.findViewById(listId) != null
				&& ((ListView) activity.findViewById(listId)).getAdapter() != null);
		ListView list = activity.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is bound into a new view, so only that position's binding is read.
			View row = adapter.getView(i, null, list);
			List<String> texts = new ArrayList<>();
			for (int field : fields) {
				texts.add(((TextView) row.findViewById(field)).getText().toString());
			}
			rows.add(String.join(" ", texts));
		}
		return rows;
	}

}
