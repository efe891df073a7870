package com.lordalin.speed;

import com.lordalin.speed.services.JedisService;
import com.lordalin.speed.utils.ScreenManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * One Robolectric configuration for every test that runs libGDX: its native library binds to one
 * class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.ShadowAndroidGraphics.class)
public abstract class GameTestBase {

	/**
	 * Disposes the game as it does on exit, so the next test starts from a new screen stack, and
	 * closes its Shot connection as the end of the app's process would.
	 */
	@After
	public void disposeGame() {
		if (ScreenManager.getInstance().getGame() != null) {
			ScreenManager.getInstance().getGame().dispose();
		}
		if (JedisService.shot != null) {
			JedisService.shot.disconnect();
		}
	}
}
