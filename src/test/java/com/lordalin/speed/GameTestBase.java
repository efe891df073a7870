package com.lordalin.speed;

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
}
