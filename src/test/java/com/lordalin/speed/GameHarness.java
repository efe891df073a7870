package com.lordalin.speed;

import android.os.Looper;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.lordalin.speed.utils.ScreenManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test harness: starts AndroidLauncher under Robolectric and drives the game's frames from the
 * test's own thread. The GPU and its GL surface are a device, so GL below is a plain stand-in that
 * draws nothing: it hands out non-zero ids and reports shaders compiled and linked.
 */
public class GameHarness {

	public static final int WIDTH = 720, HEIGHT = 1280;

	/** libGDX asks EGL for GL ES 2.0 when it builds its surface; there is no EGL here. */
	@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher activity;
	private final AndroidGraphics graphics;
	private final Object gl;

	private GameHarness() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(AndroidLauncher.class).create().start().resume().visible();
		idle();
		activity = controller.get();
		// a phone without a SIM card: Android answers an empty operator name, Robolectric null
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperatorName("");
		graphics = (AndroidGraphics) Gdx.graphics;
		gl = Proxy.newProxyInstance(GameHarness.class.getClassLoader(), new Class<?>[] {GL20.class, GL10.class},
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
						int pname = (Integer) args[1];
						((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
					} else if (name.equals("glGetIntegerv")) {
						((IntBuffer) args[1]).put(0, 4096);
					} else if (name.equals("glCheckFramebufferStatus")) {
						return GL20.GL_FRAMEBUFFER_COMPLETE;
					}
					Class<?> type = method.getReturnType();
					if (type == int.class) return 1;
					if (type == boolean.class) return false;
					if (type == float.class) return 0f;
					if (type == String.class) return "";
					return null;
				});
		graphics.setGL20((GL20) gl);
		graphics.onSurfaceChanged((GL10) gl, WIDTH, HEIGHT);
		idle();
	}

	/** Starts the game and runs frames until the splash screen has handed over to the menu. */
	public static GameHarness startToMenu() {
		GameHarness game = new GameHarness();
		game.framesUntil(() -> game.screen() instanceof com.lordalin.speed.screens.MenuScreen, 60000);
		return game;
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame: posted runnables, input, then the screen's render. */
	public void frame() {
		graphics.onDrawFrame((GL10) gl);
		idle();
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Runs frames until the condition holds; the asset manager loads on its own thread meanwhile. */
	public void framesUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			frame();
			Thread.yield();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("not reached after " + timeoutMillis + " ms; screen is " + screen());
		}
	}

	/**
	 * Runs frames 50 ms apart on the app's clock (Robolectric's, which libGDX's frame time reads; it
	 * stands still in frame()) until the condition holds; fails after the given seconds of that clock.
	 */
	public void playUntil(BooleanSupplier condition, float seconds) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i >= seconds * 20) {
				throw new AssertionError("not reached after " + seconds + " s; screen is " + screen());
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			frame();
		}
	}

	/**
	 * Frames with the app's clock going as the real one, until the condition holds (30 s at most):
	 * for what comes from the Shot server on its client's own threads.
	 */
	public void live(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			frame();
			Thread.sleep(20);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("not reached; screen:\n" + describe(stage().getRoot(), ""));
		}
	}

	/** Runs frames 50 ms apart on the app's clock for the given seconds. */
	public void play(float seconds) {
		for (int i = 0; i < seconds * 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			frame();
		}
	}

	public Object screen() {
		return ScreenManager.getInstance().isEmptyScreens() ? null : ScreenManager.getInstance().peekScreen();
	}

	/** The stage a screen keeps in its field mStage. */
	public Stage stage() {
		return (Stage) field(screen(), "mStage");
	}

	public static Object field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Touches the centre of the actor on the screen and lifts the finger, through Gdx.input's processor. */
	public void tap(Actor actor) {
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
		actor.getStage().stageToScreenCoordinates(point);
		Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
		Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
		frame();
	}

	/**
	 * Drags the actor's centre to the stage point with one finger on the game's view: Android touch
	 * events into Gdx.input (so Gdx.input.getX/getY follow the finger), a frame after each. A drag
	 * starts once the finger has left the tap square (20 px here), so the finger ends that far beyond.
	 */
	public void drag(Actor actor, float stageX, float stageY) {
		Vector2 from = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
		actor.getStage().stageToScreenCoordinates(from);
		Vector2 to = actor.getStage().stageToScreenCoordinates(new Vector2(stageX, stageY));
		Vector2 slop = to.cpy().sub(from).setLength(20);
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, from.cpy().add(slop));
		touch(MotionEvent.ACTION_MOVE, to.add(slop));
		touch(MotionEvent.ACTION_UP, to);
	}

	private void touch(int action, Vector2 point) {
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, point.x, point.y, 0);
		((AndroidInput) Gdx.input).onTouch(graphics.getView(), event);
		event.recycle();
		frame();
	}

	/** Every actor under the stage's root, each with its name and text. */
	public static String describe(Group group, String indent) {
		StringBuilder sb = new StringBuilder();
		for (Actor actor : group.getChildren()) {
			sb.append(indent).append(actor.getClass().getSimpleName());
			if (actor.getName() != null) sb.append(" name=").append(actor.getName());
			if (actor instanceof Label) sb.append(" text=\"").append(((Label) actor).getText()).append('"');
			if (actor instanceof TextButton) sb.append(" text=\"").append(((TextButton) actor).getText()).append('"');
			if (!actor.isVisible()) sb.append(" (hidden)");
			sb.append('\n');
			if (actor instanceof Group && !(actor instanceof TextButton)) {
				sb.append(describe((Group) actor, indent + "  "));
			}
		}
		return sb.toString();
	}
}
