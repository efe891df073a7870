package com.lordalin.speed;

import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.speed.screens.MapScreen;
import com.lordalin.speed.screens.MenuScreen;
import com.lordalin.speed.utils.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Remove-ads purchase from the menu over the billing stand-in, and the banner the map shows
 * through IActivityRequestHandler while the game is unpaid.
 */
public class BillingAdsTest extends GameTestBase {

	/** The remove-ads image, the purchase modal's OK, then the purchase flow. */
	private static Group buyRemoveAds(GameHarness game) {
		Group adGroup = (Group) GameHarness.field(game.screen(), "mAdGroup");
		game.tap(adGroup.getChildren().get(0));
		Object modal = GameHarness.field(game.screen(), "mInappModal");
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
		int visibility = banner.getVisibility();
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
		assertEquals(View.VISIBLE, bannerOnMap(game, banner));
	}

	@Test
	public void paidPurchaseHidesTheAds() {
		InAppBillingService.setPaid(true);
		try {
			GameHarness game = GameHarness.startToMenu();
			View banner = (View) GameHarness.field(game.activity, "mAdmobView");
			Group adGroup = buyRemoveAds(game);
			assertTrue(GameHarness.describe(game.stage().getRoot(), "").contains("text=\"" + Tools.getString("modal_purchase_exit_title") + "\""));
			assertFalse(adGroup.isVisible());
			assertTrue(Tools.hasPurchased());
			game.tap((Actor) GameHarness.field(GameHarness.field(game.screen(), "mInappModal"), "mPositiveButton"));
			assertEquals(View.INVISIBLE, bannerOnMap(game, banner));
		} finally {
			InAppBillingService.setPaid(false);
		}
	}
}
