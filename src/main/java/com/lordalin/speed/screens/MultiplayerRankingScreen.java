/*
 * Shows a vertically scrolling player ranking above a bottom panel with the current profile's
 * avatar, name, points and rank. On show(), getList() asks JedisService for the ranking list and
 * also asks for the current user's rank and score, all asynchronously. The list callback posts
 * setupRows() to the render thread, and setupRows() builds one row group per player. A row that
 * stays on screen long enough pushes its avatar data onto facebookQueue, and render() drains that
 * queue through processFacebookImages. The bottom labels are looked up later by the names
 * "label_points" and "label_rank", which ties addBottomBar to the callbacks in getList.
 */
package com.lordalin.speed.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Queue;
import com.lordalin.shot.Shot;
import com.lordalin.speed.modals.LoadingModal;
import com.lordalin.speed.modals.UserModal;
import com.lordalin.speed.model.FacebookData;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.User;
import com.lordalin.speed.services.JedisService;
import com.lordalin.speed.ui.SingleTouchStage;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.Tools;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;

/**
 * Also acts as an InputProcessor, placed after the stage in the multiplexer, so only keys the
 * stage leaves unhandled reach keyUp.
 */
public class MultiplayerRankingScreen extends BaseScreen implements InputProcessor
{
	/**
	 * Built at field initialisation, before the constructor body runs, so the constructor can
	 * already add actors to it.
	 */
	private SingleTouchStage		mStage						= new SingleTouchStage(
																		Tools.getViewport());
	/** Profile */
	private final Profile			mProfile;
	/** Players */
	private Array<User>				mPlayers;
	/** Label's Style */
	private final LabelStyle		mLblStyle;
	/**
	 * Light style for the points and rank values; mLblStyle is used for names and captions.
	 */
	private final LabelStyle		mLblStyleLight;
	/** Panel */
	private final Table				mTable;
	/** ScrollPane */
	private final ScrollPane		mPanel;
	/** Loading modal */
	private final LoadingModal		mLoadingModal;
	/**
	 * Shows the profile of a clicked row; its positive callback only closes it, and BACK closes it
	 * before leaving the screen.
	 */
	private final UserModal			mUserInfoModal;
	/** Queue */
	private Queue<FacebookData>		facebookQueue;
	
	/** FB delta sum */
	private float					deltaSum;
	
	public MultiplayerRankingScreen()
	{
		// Filled by the row groups' act() and emptied one item at a time by processFacebookImages;
		// getList clears it on each reload.
		facebookQueue = new Queue<FacebookData>();
		Tools.addMenuBackground(mStage);
		mProfile = Profile.getProfile();
		// Load font
		final BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("kristy");
		// Channel values are divided by 255 to map 0–255 into libGDX's 0–1 float range, with alpha
		// 1 fully opaque.
		mLblStyle = new LabelStyle(bmpFont, new Color(96f / 255f, 56f / 255f, 31f / 255f, 1));
		mLblStyleLight = new LabelStyle(bmpFont, new Color(211f / 255f, 180f / 255f, 116f / 255f, 1));
		mTable = new Table();
		// Scroll pane
		mPanel = new ScrollPane(mTable, Tools.getScrollPane());
		// Disable x scrolling
		mPanel.setScrollingDisabled(true, false);
		// Add bottom bar
		addBottomBar();
		// Set panel's bounds
		final TextureRegion frameRegion = AssetsHandler.getInstance().findRegion("prof_frame");
		// The pane starts above the bottom panel. If the frame is 200 px, the back button 100 px
		// and getScreenPixels(20) gives 20, the pane starts at y = 320.
		final float paneY = frameRegion.getRegionHeight()
				+ AssetsHandler.getInstance().findRegion("btn_menu_back").getRegionHeight()
				+ Tools.getScreenPixels(20);
		// Fills the rest of the stage minus a top margin. With a 1280 high stage, y = 320 and a
		// margin of 10, the height is 950.
		final float paneHeight = mStage.getHeight() - Tools.getScreenPixels(10) - paneY;
		mPanel.setBounds(0, paneY, mStage.getWidth(), paneHeight);
		mStage.addActor(mPanel);
		mLoadingModal = new LoadingModal(mStage);
		mUserInfoModal = new UserModal(mStage);
		mUserInfoModal.positiveCallback = new Callback<Object>()
		{
			@Override
			public void onCallback(Object pCallbackValue)
			{
				mUserInfoModal.close();
			}
		};
	}
	
	/** Add bottom bar */
	private void addBottomBar()
	{
		// The back button's position anchors everything else: the frame sits 60 screen pixels
		// above the button's top.
		final ImageButton back = Tools.addBackButton(mStage);
		// Profile panel
		final Group groupBottom = new Group();
		final Image frame = new Image(AssetsHandler.getInstance().findRegion("prof_frame"));
		frame.setPosition(Tools.getScreenPixels(100), back.getY() + back.getHeight() + Tools.getScreenPixels(60));
		final TextureRegion tr = Tools.getAvatarRegion(mProfile);
		final Image image = new Image(tr);
		// Scale image
		image.setScale(1.35f);
		// Centres the scaled avatar in the frame. With a 200 wide frame and a 100 wide image
		// scaled to 135, x = frame.x + 100 − 67.5 = frame.x + 32.5; the y gets an extra 7-pixel
		// upward nudge.
		image.setPosition(frame.getX() + (frame.getWidth() / 2.0f) - (image.getWidth() * image.getScaleX()) / 2.0f,
				frame.getY() + (frame.getHeight() / 2.0f) - (image.getHeight() * image.getScaleY()) / 2.0f
						+ Tools.getScreenPixels(7));
		// Background box (points, ranking)
		final Image box = new Image(AssetsHandler.getInstance().findRegion("ranking_box"));
		box.setPosition(frame.getX() + frame.getWidth() - Tools.getScreenPixels(90), frame.getY()
				- Tools.getScreenPixels(35));
		// Group the avatar image and it's frame
		final Group groupAvatar = new Group();
		// Shrinks avatar and frame together to 85%; the name label's x is derived from this same
		// scale.
		groupAvatar.setScale(0.85f);
		groupAvatar.addActor(image);
		groupAvatar.addActor(frame);
		// Player's name
		final Label label = new Label(mProfile.getName(), mLblStyle);
		label.setAlignment(Align.left | Align.center);
		label.setWrap(true);
		label.setFontScale(1f);
		label.setBounds(image.getX() + image.getWidth() * groupAvatar.getScaleX()
				+ Tools.getScreenPixels(80), box.getY() + Tools.getScreenPixels(10), Tools.getScreenPixels(350), box
				.getHeight());
		// Player's points
		final Label labelPoints = new Label("", mLblStyleLight);
		labelPoints.setText("-");
		labelPoints.setAlignment(Align.right);
		// The zscore callback in getList finds this label by name; it keeps showing "-" if no
		// score comes back.
		labelPoints.setName("label_points");
		labelPoints.setFontScale(0.9f);
		labelPoints.setBounds(Tools.getScreenPixels(250), box.getY() + Tools.getScreenPixels(50), box.getWidth(),
				box.getHeight());
		labelPoints.setWrap(true);
		// Player's ranking position
		final Label labelRank = new Label("-", mLblStyleLight);
		// The zrevrank callback in getList finds this label by name; it stays "-" when the user
		// has no rank.
		labelRank.setName("label_rank");
		labelRank.setAlignment(Align.right);
		labelRank.setFontScale(0.9f);
		labelRank.setBounds(labelPoints.getX(), box.getY() - Tools.getScreenPixels(35), box.getWidth(), box.getHeight());
		labelRank.setWrap(true);
		// Points label
		final Label labelPointsStatic = new Label("", mLblStyle);
		labelPointsStatic.setText(Tools.getString("pts_caps"));
		labelPointsStatic.setFontScale(0.7f);
		labelPointsStatic.setPosition(box.getX() + (box.getWidth() / 2.0f) - Tools.getScreenPixels(20),
				box.getY() + Tools.getScreenPixels(170));
		// Ranking label
		final Label labelRankStatic = new Label("", mLblStyle);
		labelRankStatic.setText(Tools.getString("pos_min"));
		labelRankStatic.setFontScale(0.7f);
		labelRankStatic.setPosition(labelPointsStatic.getX(), box.getY() + Tools.getScreenPixels(90));
		groupBottom.addActor(box);
		groupBottom.addActor(groupAvatar);
		groupBottom.addActor(label);
		groupBottom.addActor(labelPoints);
		groupBottom.addActor(labelRank);
		groupBottom.addActor(labelPointsStatic);
		groupBottom.addActor(labelRankStatic);
		mStage.addActor(groupBottom);
	}
	
	/** Get ranking list */
	private void getList()
	{
		// Clearing the queue and replacing mPlayers keeps a reload from queueing images for rows
		// of an earlier listing.
		this.facebookQueue.clear();
		mPlayers = new Array<User>();
		try
		{
			mLoadingModal.show(Tools.getString("loading"));
			// The callback only stores the result and hands UI work to the render thread, since
			// scene2d actors are changed on that thread.
			JedisService.getRanking("speed_ranking", new Callback<Object>()
			{
				@Override
				public void onCallback(Object pCallbackValue)
				{
					mPlayers = (Array<User>) pCallbackValue;
					// Build the rows on the game thread
					Gdx.app.postRunnable(new Runnable()
					{
						@Override
						public void run()
						{
							// The loading modal is closed only after the rows exist.
							setupRows();
							mLoadingModal.close();
						}
					});
				}
			});
			// Get current user position in ranking
			JedisService.shot
					.zrevrank("speed_ranking", mProfile.emailId, new Shot.Callback()
					{
						@Override
						public void call(JsonValue v)
						{
							// Redis zrevrank returns null when the member is not in the sorted
							// set, so the label is left at "-".
							if (!v.isNull()) // Its redis, returns null
							{
								final Label rank = mStage.getRoot().findActor("label_rank");
								// zrevrank counts from 0 at the highest score, so 1 is added: rank
								// 0 shows as "1".
								rank.setText("" + (v.asInt() + 1));
							}
						}
					});
			// Get current user data
			JedisService.shot
					.zscore("speed_ranking", mProfile.emailId, new Shot.Callback()
					{
						@Override
						public void call(JsonValue v)
						{
							if (!v.isNull()) // Its redis, returns null
							{
								final Label points = mStage.getRoot().findActor("label_points");
								// The score is shown as an int, so 1520.0 displays as "1520".
								points.setText("" + v.asInt());
							}
						}
					});
		}
		catch (Exception e)
		{
			// Exceptions raised while starting the requests are only logged; nothing is retried.
			LogUtil.e(e);
		}
	}
	
	/** Setup rows */
	private void setupRows()
	{
		// reset() drops the previous rows and the table's settings, so alignment and top padding
		// are set again right after.
		mTable.reset();
		mTable.align(Align.top);
		mTable.padTop(Tools.getScreenPixels(50));
		// Current position
		int i = 0;
		for (final User user : mPlayers)
		{
			try
			{
				// Create user bg row
				final ImageButton imageRow = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance()
						.findRegion("ranking_row")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(
						"ranking_row_over")));
				imageRow.setPosition(0, 0);
				final Image frame = new Image(AssetsHandler.getInstance().findRegion("prof_frame"));
				// Vertically centres the frame in the row, using 0.6 as the frame's scale, which
				// matches the scale of the avatar group below.
				frame.setPosition(Tools.getScreenPixels(140), imageRow.getHeight() / 2.0f - (frame.getHeight() * 0.6f)
						/ 2.0f);
				// Avatar
				final TextureRegion tr = Tools.getAvatarRegion(user.profile);
				final Image image = new Image(tr);
				// Scale image
				image.setScale(1.35f);
				image.setPosition(
						frame.getX() + (frame.getWidth() / 2.0f) - (image.getWidth() * image.getScaleX()) / 2.0f,
						frame.getY() + (frame.getHeight() / 2.0f) - (image.getHeight() * image.getScaleY()) / 2.0f
								+ Tools.getScreenPixels(7));
				// Group actors
				final Group groupAvatar = new Group();
				// Rows use 60% scale, against 85% in the bottom panel.
				groupAvatar.setScale(0.6f);
				groupAvatar.addActor(image);
				groupAvatar.addActor(frame);
				// Listen for the click
				imageRow.addListener(new ClickListener()
				{
					@Override
					public void clicked(InputEvent event, float x, float y)
					{
						LogUtil.i("Clicked user: " + user.profile.emailId);
						// The listener captures this iteration's user, so each row opens its own
						// profile.
						mUserInfoModal.show(user.profile, Tools.getString("ok"), null);
					}
				});
				// Player's name
				final Label label = new Label(user.profile.getName(), mLblStyle);
				label.setAlignment(Align.left | Align.center);
				label.setEllipsis(true);
				label.setFontScale(1f);
				label.setBounds(
						image.getX() + image.getWidth() * groupAvatar.getScaleX() + Tools.getScreenPixels(10),
						Tools.getScreenPixels(10),
						Tools.getScreenPixels(490),
						imageRow.getHeight());
				// Label rank
				final Label labelRank = new Label(String.valueOf(++i), mLblStyle);
				labelRank.setAlignment(Align.left);
				labelRank.setWrap(true);
				labelRank.setBounds(Tools.getScreenPixels(37), 0, image.getWidth(), imageRow.getHeight());
				// Ranks of 100 and above have three digits and are drawn at 0.8 scale to fit the
				// same bounds.
				if (i > 99)
				{
					labelRank.setFontScale(0.8f);
				}
				// Player's points
				final Label labelPoints = new Label("", mLblStyleLight);
				labelPoints.setText("" + user.score);
				labelPoints.setAlignment(Align.right);
				// A negative x moves the right-aligned score 80 screen pixels in from the row's
				// right edge.
				labelPoints.setBounds(
						-Tools.getScreenPixels(80),
						Tools.getScreenPixels(10),
						imageRow.getWidth(),
						imageRow.getHeight());
				labelPoints.setWrap(true);
				// These children ignore touches, so taps fall through to imageRow's click listener
				// and its over state.
				image.setTouchable(Touchable.disabled);
				label.setTouchable(Touchable.disabled);
				labelPoints.setTouchable(Touchable.disabled);
				labelRank.setTouchable(Touchable.disabled);
				frame.setTouchable(Touchable.disabled);
				// Group to place all actors
				final Group g = new Group()
				{
					/** Counter */
					private int		counter;
					/** Updated */
					private boolean	updated;
					/** Cached */
					private boolean	cached;
					
					@Override
					public void act(float delta)
					{
						super.act(delta);
						final FacebookData data = (FacebookData) this.getUserObject();
						float xPoint = this.getWidth() / 2.0f;
						// The row's centre point is the group's half width and its y plus the
						// parent's y plus half its height; it is tested against the stage camera's
						// frustum.
						float yPoint = this.getParent().getY() + this.getY() + this.getHeight() / 2.0f;
						final boolean onScreen = this.getStage().getCamera().frustum.pointInFrustum(xPoint, yPoint,
								0f);
						try
						{
							// counter grows only on frames where the row is visible, and it is
							// never reset when the row scrolls away. At 60 fps, 50 frames is about
							// 0.83 s of total visible time.
							if (onScreen && data != null && data.user.profile.hasFacebook() && !updated)
							{
								counter++;
								// Wait a bit
								if (counter >= 50)
								{
									// For each row thats visible add the image to update to the queue
									facebookQueue.addLast(data);
									// updated stops a row from queueing its image more than once.
									updated = true;
								}
							}
							// Checked every frame whether or not the row is visible; cached limits
							// it to one load from the local cache.
							if (LocalCache.imagesCache.containsKey(data.user.profile.facebookId)
									&& !cached)
							{
								LogUtil.i("using cache for: " + data.user);
								// Load from the local cache
								Tools.loadFacebookImage(
										data.user.profile.facebookId,
										data.image,
										LocalCache.imagesCache);
								cached = true;
							}
						}
						catch (Exception e)
						{
							// Logs the exception along with the queue contents and the row's user,
							// to trace which row failed.
							LogUtil.e(e);
							LogUtil.e("List: " + facebookQueue);
							LogUtil.i(data.user);
							LogUtil.i(data.user.profile.emailId);
						}
					}
				};
				// Pairs the user with the avatar Image to be replaced; act() reads it back through
				// getUserObject.
				final FacebookData data = new FacebookData(user, image);
				g.setUserObject(data);
				g.setHeight(imageRow.getHeight());
				g.addActor(imageRow);
				g.addActor(labelRank);
				g.addActor(label);
				g.addActor(labelPoints);
				g.addActor(groupAvatar);
				// Bounds match the background image, so the frustum test in act() uses the row's
				// real size.
				g.setBounds(0, 0, imageRow.getWidth(), imageRow.getHeight());
				// padRight is applied again on every iteration with the same value.
				mTable.add(g).padBottom(Tools.getScreenPixels(20));
				mTable.padRight(Tools.getScreenPixels(10));
				mTable.row();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	@Override
	public void show()
	{
		// The stage gets input first; this screen only sees what the stage does not handle.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		// Get ranking list
		getList();
	}
	
	@Override
	public void render(float delta)
	{
		// Order per frame: act (rows may queue images), draw, then load at most one queued image.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		mStage.act(delta);
		mStage.draw();
		// Load queued Facebook images
		processFacebookImages(delta);
		super.render(delta);
	}
	
	/** Process facebook images */
	private void processFacebookImages(float delta)
	{
		// Half a second between the process of each item
		if (this.deltaSum >= 0.5f)
		{
			// deltaSum adds up frame times until it reaches 0.5 s, then resets and dequeues one
			// item. At 60 fps (delta ≈ 0.0167) that takes 30 frames; the frame that triggers does
			// not add its own delta.
			this.deltaSum = 0;
			try
			{
				// An empty queue still uses up the tick, so the next check is another half second
				// away.
				final FacebookData data = this.facebookQueue.isEmpty() ? null : this.facebookQueue.removeFirst();
				if (data != null)
				{
					// Load image
					Tools.loadFacebookImage(data.user.profile.facebookId, data.image, LocalCache.imagesCache);
				}
			}
			catch (Exception e)
			{
				LogUtil.e(e);
			}
		}
		else
		{
			// Keep counting delta
			this.deltaSum += delta;
		}
	}
	
	@Override
	public boolean keyDown(int keycode)
	{
		return false;
	}
	
	@Override
	public boolean keyUp(int keycode)
	{
		boolean ret = false;
		// BACK closes an open profile modal and consumes the key. Otherwise it pops this screen
		// and returns false.
		if (keycode == Keys.BACK)
		{
			if (mUserInfoModal.isShowing())
			{
				mUserInfoModal.close();
				ret = true;
			}
			else
			{
				ScreenManager.getInstance().popScreen();
			}
		}
		return ret;
	}
	
	@Override
	public boolean keyTyped(char character)
	{
		return false;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		return false;
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		return false;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		return false;
	}
	
	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}
	
	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		return false;
	}
	
	@Override
	public void hide()
	{
	}
	
	@Override
	public void pause()
	{
		super.pause();
	}
	
	@Override
	public void resume()
	{
		super.resume();
	}
	
	@Override
	public void dispose()
	{
		mStage.dispose();
	}
	
	/**
	 * Builds a list holding eleven references to one User; the facebookId assignment changes the
	 * Profile instance returned by Profile.getProfile().
	 */
	private ArrayList<User> getMockPlayers()
	{
		final ArrayList<User> players = new ArrayList<User>();
		// Create mock profile
		final Profile prof = Profile.getProfile();
		// Create mock list
		final User user = new User();
		user.profile = prof;
		// Set facebook id for facebook test
		user.profile.facebookId = "sample.player01";
		players.add(user);
		players.add(user);
		players.add(user);
		players.add(user);
		players.add(user);
		players.add(user);
		players.add(user);
		players.add(user);
		players.add(user);
		players.add(user);
		players.add(user);
		return players;
	}
}
