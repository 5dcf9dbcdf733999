package app.zalrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import app.zalrebex.ui.CoffeeActivity;
import app.zalrebex.ui.LifeActivity;
import app.zalrebex.ui.MainActivity;
import app.zalrebex.ui.MusicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends VenueTestBase {

	@Test
	public void startShowsHomeWhoseEntriesOpenTheirScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertTrue(main.findViewById(R.id.menu_main).isSelected());
		click(main, R.id.menu_music);
		assertEquals(MusicActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(main, R.id.menu_coffee);
		assertEquals(CoffeeActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(main, R.id.menu_life);
		assertEquals(LifeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
