/*
 * Runs the menu's remove-ads purchase twice: once with the billing service the launcher sets up,
 * and once with a service whose buy answers OK. Each run then checks the result text, the ad
 * group, Tools.hasPurchased and the banner's visibility on the map. Both tests share buyRemoveAds
 * and bannerOnMap, which walks menu, play, map and back with BACK. The unpaid test then leaves a
 * same-phone match to check that the interstitial hands the menu music back.
 */
package com.lordalin.speed;

import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.speed.billing.IabHelper;
import com.lordalin.speed.screens.MapScreen;
import com.lordalin.speed.screens.MenuScreen;
import com.lordalin.speed.utils.AndroidPlatformUtils;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.Tools;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Remove-ads purchase from the menu over the billing stand-in, the banner the map shows through
 * IActivityRequestHandler while the game is unpaid, and the interstitial after a match.
 */
public class BillingAdsTest extends GameTestBase {

	/** A store account that pays: for the paid case, here among the tests alone. */
	private static class PayingStore extends InAppBillingService {
		@Override
		public int buy(String sku) {
			// Answering OK for any sku is what lets paidPurchaseHidesTheAds expect hasPurchased to
			// turn true.
			return BILLING_RESPONSE_RESULT_OK;
		}
	}

	/** The remove-ads image, the purchase modal's OK, then the purchase flow. */
	private static Group buyRemoveAds(GameHarness game) {
		Group adGroup = (Group) GameHarness.field(game.screen(), "mAdGroup");
		// The first child of mAdGroup is taken to be the remove-ads image, so reordering that
		// group's children changes what is tapped.
		game.tap(adGroup.getChildren().get(0));
		Object modal = GameHarness.field(game.screen(), "mInappModal");
		// Fails here if the tap did not open the purchase modal, before its OK is tapped.
		assertTrue((Boolean) GameHarness.field(modal, "mIsShowing"));
		game.tap((Actor) GameHarness.field(modal, "mPositiveButton"));
		return adGroup;
	}

	/** Opens the map, reads the banner's visibility there, and goes back to the menu. */
	private static int bannerOnMap(GameHarness game, View banner) {
		Group root = game.stage().getRoot();
		game.tap(root.findActor("button_play"));
		game.play(1);
		game.tap(root.findActor("button_map"));
		game.play(1);
		assertTrue(game.screen() instanceof MapScreen);
		// Read while the map is on screen; back on the menu the banner must be INVISIBLE again, as
		// checked below.
		int visibility = banner.getVisibility();
		// BACK is sent as a key release straight to the current input processor, not through an
		// Android key event.
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.play(1);
		assertTrue(game.screen() instanceof MenuScreen);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		return visibility;
	}

	@Test
	public void removeAdsAnswersUnpaidAndAdsStay() {
		GameHarness game = GameHarness.startToMenu();
		View banner = (View) GameHarness.field(game.activity, "mAdmobView");
		assertSame(GameHarness.field(game.activity, "mLayout"), banner.getParent());
		assertEquals(View.INVISIBLE, banner.getVisibility());

		Group adGroup = buyRemoveAds(game);
		assertTrue(GameHarness.describe(game.stage().getRoot(), "").contains("text=\"The purchase was not completed.\""));
		assertTrue(adGroup.isVisible());
		assertFalse(Tools.hasPurchased());
		assertSame(GameHarness.field(game.activity, "mLayout"), banner.getParent());
		// Unpaid, the map shows the banner.
		assertEquals(View.VISIBLE, bannerOnMap(game, banner));

		// leaving a same-phone match shows the interstitial; the menu's music plays again after it
		Music menuMusic = AssetsHandler.getInstance().assetManager.get("mfx/menu_theme.mp3", Music.class);
		Group root = game.stage().getRoot();
		game.tap(root.findActor("button_play"));
		game.play(1);
		game.tap(root.findActor("button_same_phone"));
		game.play(1);
		assertFalse(menuMusic.isPlaying());
		game.tap((Actor) GameHarness.field(GameHarness.field(game.screen(), "mIngameModal"), "mPositiveButton"));
		game.play(1);
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.frame();
		// BACK during the match opens the generic modal, and its OK confirms leaving.
		game.tap((Actor) GameHarness.field(GameHarness.field(game.screen(), "mGenericModal"), "mPositiveButton"));
		// Allows up to 3 seconds of the app's clock for the interstitial to close and the menu to
		// return.
		game.playUntil(() -> game.screen() instanceof MenuScreen, 3);
		assertFalse(ScreenManager.getInstance().resumeFromInterAd);
		assertTrue(menuMusic.isPlaying());
	}

	@Test
	public void paidPurchaseHidesTheAds() throws Exception {
		GameHarness game = GameHarness.startToMenu();
		IabHelper helper = ((AndroidPlatformUtils) GameHarness.field(game.activity, "mPlatformUtilsImple")).inAppHelper.helper;
		Field service = IabHelper.class.getDeclaredField("mService");
		service.setAccessible(true);
		// The service is swapped through IabHelper's private field before buyRemoveAds, so that
		// this purchase reaches PayingStore.
		service.set(helper, new PayingStore());
		View banner = (View) GameHarness.field(game.activity, "mAdmobView");
		Group adGroup = buyRemoveAds(game);
		// The expected title comes from Tools.getString, so the check follows whatever that key
		// holds.
		assertTrue(GameHarness.describe(game.stage().getRoot(), "").contains("text=\"" + Tools.getString("modal_purchase_exit_title") + "\""));
		assertFalse(adGroup.isVisible());
		assertTrue(Tools.hasPurchased());
		// Closes the purchase modal before bannerOnMap taps through the menu.
		game.tap((Actor) GameHarness.field(GameHarness.field(game.screen(), "mInappModal"), "mPositiveButton"));
		assertEquals(View.INVISIBLE, bannerOnMap(game, banner));
	}
}
