package com.lordalin.speed.modals;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Closes the given modal on click, but only while its negativeCallback is null; otherwise the
 * click does nothing.
 */
class EndOfMatchModal$3 extends ClickListener {
	final EndOfMatchModal endOfMatchModal;

	EndOfMatchModal$3(EndOfMatchModal endofmatchmodal) {
		super();
		endOfMatchModal = endofmatchmodal;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		if (endOfMatchModal.negativeCallback == null) {
			endOfMatchModal.close();
		}
	}
}
