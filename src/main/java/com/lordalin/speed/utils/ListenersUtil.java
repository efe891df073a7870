package com.lordalin.speed.utils;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Locale;

/**
 * Listeners shared by several screens.
 */
public class ListenersUtil {

	/**
	 * Moves the sound to its next state, plays or pauses the menu music to match, and shows the
	 * region pPrefix + the new state on the button.
	 */
	public static ClickListener getMenuSoundsListener(final String pPrefix) {
		return new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundsPlayer.SoundsState state = nextState(event, pPrefix);
				if (state == SoundsPlayer.SoundsState.ON) {
					SoundsPlayer.getInstance().playMenuMusic();
				} else {
					SoundsPlayer.getInstance().pauseMenuMusic();
				}
			}
		};
	}

	/**
	 * Moves the sound to its next state, plays or stops the gameplay music to match, and shows
	 * the region pPrefix + the new state on the button.
	 */
	public static ClickListener getGameplaySoundsListener(final String pPrefix) {
		return new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundsPlayer.SoundsState state = nextState(event, pPrefix);
				if (state == SoundsPlayer.SoundsState.ON) {
					SoundsPlayer.getInstance().playGameplayMusic();
				} else {
					SoundsPlayer.getInstance().stopGameplayMusic();
				}
			}
		};
	}

	private static SoundsPlayer.SoundsState nextState(InputEvent event, String pPrefix) {
		SoundsPlayer.SoundsState state = SoundsPlayer.getInstance().saveNextState();
		TextureRegionDrawable drawable = new TextureRegionDrawable(
				AssetsHandler.getInstance().findRegion(pPrefix + state.toString().toLowerCase(Locale.ENGLISH)));
		ImageButton button = (ImageButton) event.getListenerActor();
		button.getStyle().imageUp = drawable;
		button.getStyle().imageDown = drawable;
		return state;
	}
}
