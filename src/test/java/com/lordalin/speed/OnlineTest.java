package com.lordalin.speed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lordalin.shot.ShotMap;
import com.lordalin.speed.enums.GameStatus;
import com.lordalin.speed.enums.MessageType;
import com.lordalin.speed.enums.Tag;
import com.lordalin.speed.modals.ChallengeModal;
import com.lordalin.speed.modals.NotificationsBar;
import com.lordalin.speed.model.Match;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.screens.GameplayScreen;
import com.lordalin.speed.screens.MenuScreen;
import com.lordalin.speed.screens.MultiplayerLobbyScreen;
import com.lordalin.speed.screens.MultiplayerMenuScreen;
import com.lordalin.speed.screens.MultiplayerRankingScreen;
import com.lordalin.speed.services.JedisService;
import com.lordalin.speed.utils.NotificationService;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.Tools;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The online menu, reached through the menu's multiplayer button, against the Shot stand-in. The
 * other player is a second client built as JedisService builds one (the program's ShotMap), sending
 * and answering the messages that the lobby and the online game send.
 */
public class OnlineTest extends GameTestBase {

	private static final String BOB = "bob@mail.example";

	private GameHarness game;
	private ShotMap bob;

	/** Both clients leave the server, as when their apps end. */
	@After
	public void disconnect() {
		if (bob != null) bob.disconnect();
		if (JedisService.shot != null) JedisService.shot.disconnect();
	}

	@Test
	public void rankingsListTheBestPlayersAndThePlayersOwnPlace() throws Exception {
		ShotStandIn.start();
		ShotStandIn.redis("DEL", "speed_ranking");
		profile("ann@mail.example", "Ann");
		profile(BOB, "Bob");
		game = GameHarness.startToMenu();
		loginAsGuest();
		Profile me = Profile.getProfile();
		ShotStandIn.redis("ZADD", "speed_ranking", "900", "\"ann@mail.example\"", "400", "\"" + BOB + "\"",
				"650", "\"" + me.emailId + "\"");

		game.tap(button(Tools.getString("rankings").toUpperCase()));
		assertTrue(game.screen() instanceof MultiplayerRankingScreen);
		// the player's own row needs the profile the login saved to speed_profile_<email>
		List<String> rows = Arrays.asList("1 Ann 900", "2 " + me.getName() + " 650", "3 Bob 400");
		Label rank = game.stage().getRoot().findActor("label_rank");
		Label points = game.stage().getRoot().findActor("label_points");
		game.framesUntil(() -> rows.equals(rows()) && "2".contentEquals(rank.getText())
				&& "650".contentEquals(points.getText()), 10000);
	}

	@Test
	public void lobbyChallengeAcceptedStartsTheOnlineGame() throws Exception {
		BlockingQueue<JsonObject> toBob = bobWaits();
		String me = Profile.getProfile().emailId;
		Label online = game.stage().getRoot().findActor("connected_label");
		game.framesUntil(() -> "2".contentEquals(online.getText()), 10000);

		// the lobby lists Bob waiting; joining the list shows this player to Bob
		game.tap(button(Tools.getString("lobby").toUpperCase()));
		assertTrue(game.screen() instanceof MultiplayerLobbyScreen);
		game.framesUntil(() -> game.stage().getRoot().findActor("group_" + BOB) != null, 10000);
		AtomicReference<JsonValue> lobby = new AtomicReference<>();
		bob.tagList(Tag.Lobby, lobby::set);
		game.tap(game.stage().getRoot().findActor("add_button"));
		game.framesUntil(() -> lobby.get() != null && lobby.get().asObject().get(me) != null, 10000);
		game.tap(button(Tools.getString("ok").toUpperCase()));

		// Bob challenges; accepted here; Bob confirms and hosts the match
		Profile bobProfile = bobProfile();
		bobProfile.rounds = 3;
		send(me, bobProfile, GameStatus.BLOCK_LIST);
		send(me, bobProfile, GameStatus.REQUEST_GAME);
		ChallengeModal challenge = (ChallengeModal) GameHarness.field(game.screen(), "mRequestMatchModal");
		game.framesUntil(() -> texts().contains("Bob challenges you to 3 rounds without guns."), 10000);
		assertTrue(challenge.isShowing());
		BlockingQueue<JsonObject> room = acceptAndJoinBobsRoom(me, bobProfile, challenge, toBob);

		// Bob arrives and deals
		deal(me, MessageType.CARDS, "opponent", "SIX_SPADES", "TWO_SPADES", "THREE_SPADES", "FOUR_SPADES");
		deal(me, MessageType.POT_CARDS, "opponent", "KING_SPADES");
		deal(me, MessageType.CARDS, "user", "JACK_CLUBS", "TWO_CLUBS", "THREE_CLUBS", "FOUR_CLUBS");
		deal(me, MessageType.POT_CARDS, "user", "KING_CLUBS");
		deal(me, MessageType.CENTER_CARDS, "center", "FIVE_HEARTS", "TEN_HEARTS");
		deal(me, MessageType.DISCARDED_CARDS, "discard", "NINE_HEARTS");
		Group table = game.stage().getRoot().findActor("table_cards_group");
		game.live(() -> table.findActor("TEN_HEARTS") != null);
		assertEquals(MessageType.CARDS_OK.toString(), toBob.poll(10, TimeUnit.SECONDS).getString("type", null));
		game.play(3);

		// Bob throws his six on the five; this player throws the jack on the ten and Bob sees it
		bob.roomSendGlobal("ROOM_" + BOB, Json.object().add("type", MessageType.GAME.toString())
				.add("value", "THROW_CARD_ONE").add("data", 0).add("card", "SIX_SPADES").add("from", BOB));
		game.live(() -> table.findActor("SIX_SPADES") != null);
		Actor pot = game.stage().getRoot().findActor("card_border_center_2");
		Vector2 target = pot.localToStageCoordinates(new Vector2(pot.getWidth() / 2, pot.getHeight() / 2));
		game.drag(game.stage().getRoot().findActor("JACK_CLUBS"), target.x, target.y);
		game.live(() -> table.findActor("JACK_CLUBS") != null);
		game.live(() -> room.stream().anyMatch(m -> me.equals(m.getString("from", null))
				&& "THROW_CARD_TWO".equals(m.getString("value", null)) && "JACK_CLUBS".equals(m.getString("card", null))));

		// Bob leaves the match and waits in the lobby again: back in the lobby, this player sees him
		bob.tagSet(Tag.Online, Tag.Lobby);
		bob.userSend(me, Json.object().add("type", MessageType.CONNECTION.toString()).add("value", "ENDED_WIN"));
		game.live(() -> button(Tools.getString("exit")) != null);
		game.tap(button(Tools.getString("exit")));
		game.live(() -> game.screen() instanceof MultiplayerLobbyScreen && game.stage().getRoot().findActor("group_" + BOB) != null);
	}

	/**
	 * Bob comes and goes and sends lobby messages as fast as the server takes them while this player
	 * joins and leaves the list: the lobby's frames run on, and its list still follows the tag.
	 */
	@Test
	public void lobbyKeepsUpWithPlayersComingAndGoing() throws Exception {
		ShotStandIn.start();
		profile(BOB, "Bob");
		game = GameHarness.startToMenu();
		bob = new ShotMap(JedisService.SHOT_URL, BOB, "APP_ID_PLACEHOLDER");
		bob.connect();
		loginAsGuest();
		String me = Profile.getProfile().emailId;
		game.tap(button(Tools.getString("lobby").toUpperCase()));
		game.framesUntil(bob::isConnected, 10000);
		Profile bobProfile = bobProfile();
		GameStatus[] kinds = { GameStatus.LEAVE_LIST, GameStatus.ALREADY_TAKEN, GameStatus.REJECT_GAME, GameStatus.CANCEL_GAME };
		Thread churn = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				bob.tagSet(i % 2 == 0 ? new Tag[] { Tag.Online, Tag.Lobby } : new Tag[] { Tag.Online });
				send(me, bobProfile, kinds[i % kinds.length]);
				try { Thread.sleep(15); } catch (InterruptedException e) { return; }
			}
		});
		churn.start();
		for (int i = 0; churn.isAlive(); i++) {
			game.frame();
			if (i % 40 == 0) JedisService.shot.tagSet(i % 80 == 0 ? new Tag[] { Tag.Online, Tag.Lobby } : new Tag[] { Tag.Online });
		}
		bob.tagSet(Tag.Online, Tag.Lobby);
		game.framesUntil(() -> game.stage().getRoot().findActor("group_" + BOB) != null, 10000);
		bob.tagSet(Tag.Online);
		game.framesUntil(() -> game.stage().getRoot().findActor("group_" + BOB) == null, 10000);
	}

	@Test
	public void notificationIsShownOnce() throws Exception {
		ShotStandIn.start();
		ShotStandIn.redis("RPUSH", "speed_notifications",
				"{\"type\":\"modal\",\"hash\":\"news_1\",\"title\":\"Saloon news\",\"body\":\"New cards in town\","
						+ "\"option\":[{\"type\":\"link\",\"label\":\"Read\",\"href\":\"http://cards.example/news\"},"
						+ "{\"type\":\"cancel\",\"label\":\"Later\"}]}",
				"{\"type\":\"pref\",\"key\":\"prefs_news\",\"var\":\"int\",\"value\":7}",
				"{\"type\":\"modal\",\"hash\":\"news_2\",\"title\":\"Sheriff news\",\"body\":\"A new town\","
						+ "\"option\":[{\"type\":\"link\",\"label\":\"Visit\",\"href\":\"http://cards.example/town\"},"
						+ "{\"type\":\"not_again\",\"label\":\"Close\"}]}");
		try {
			game = GameHarness.startToMenu();
			game.frame();
			// one modal at a time, and its own button closes it
			assertEquals(1, notificationModals());
			assertTrue(texts().containsAll(Arrays.asList("Saloon news", "New cards in town")));
			assertEquals(7, Tools.getPreferenceInt("prefs_news"));
			game.tap(button("LATER"));
			assertEquals(0, notificationModals());

			// the menu built again, as on the next start, shows the next one, then none
			ScreenManager.getInstance().changeScreen(new MenuScreen());
			game.frames(2);
			assertEquals(1, notificationModals());
			assertTrue(texts().contains("Sheriff news"));
			game.tap(button("CLOSE"));
			assertEquals(0, notificationModals());
			ScreenManager.getInstance().changeScreen(new MenuScreen());
			game.frames(2);
			assertNull(game.stage().getRoot().findActor("notif_modal"));
		} finally {
			ShotStandIn.redis("DEL", "speed_notifications");
			NotificationService.notificationData = null;
		}
	}

	/** The notification modals that show. */
	private int notificationModals() {
		int count = 0;
		for (Actor actor : game.stage().getRoot().getChildren()) {
			count += actor.isVisible() && "notif_modal".equals(actor.getName()) ? 1 : 0;
		}
		return count;
	}

	private static void profile(String email, String name) throws Exception {
		ShotStandIn.redis("HSET", "speed_profile_" + email, "name", "\"" + name + "\"", "emailId", "\"" + email + "\"");
	}

	/** Bob's profile as his messages carry it. */
	private static Profile bobProfile() {
		Profile profile = new Profile();
		profile.name = "Bob";
		profile.emailId = BOB;
		return profile;
	}

	/** Bob's lobby message to the player, with Bob's profile as its sender. */
	private void send(String to, Profile from, GameStatus status) {
		bob.userSend(to, Json.object().add("type", MessageType.LOBBY.toString()).add("value", status.toString())
				.add("data", from.getJson()));
	}

	/** One of the host's dealing messages; "user" is the receiver's side. */
	private void deal(String to, MessageType type, String player, String... cards) {
		bob.userSend(to, Json.object().add("type", type.toString()).add("player", player).add("value", Json.array(cards)));
	}

	/** Play, multiplayer, then guest in the login modal: the online menu opens. */
	private void loginAsGuest() {
		game.framesUntil(JedisService::isShotConnected, 10000);
		game.tap(game.stage().getRoot().findActor("button_play"));
		game.play(1);
		game.tap(game.stage().getRoot().findActor("button_multiplayer"));
		game.tap(button(Tools.getString("guest")));
		game.framesUntil(() -> game.screen() instanceof MultiplayerMenuScreen, 10000);
	}

	/** The ranking's rows as "position name points". */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (Actor row : ((Table) GameHarness.field(game.screen(), "mTable")).getChildren()) {
			List<String> texts = new ArrayList<>();
			collect((Group) row, texts);
			rows.add(String.join(" ", texts));
		}
		return rows;
	}

	private List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(game.stage().getRoot(), out);
		return out;
	}

	private static void collect(Group group, List<String> out) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Label) out.add(((Label) actor).getText().toString());
			if (actor instanceof Group) collect((Group) actor, out);
		}
	}

	/** The visible button with this text. */
	private TextButton button(String text) {
		return find(game.stage().getRoot(), text);
	}

	private static TextButton find(Group group, String text) {
		for (Actor actor : group.getChildren()) {
			if (!actor.isVisible()) continue;
			if (actor instanceof TextButton && text.equals(((TextButton) actor).getText().toString())) return (TextButton) actor;
			if (actor instanceof Group) {
				TextButton found = find((Group) actor, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The player taps his own cell twice, 3 s apart: the second notice holds its full 4 s. */
	@Test
	public void lobbyNotificationShownAgainHoldsItsFullTime() throws Exception {
		ShotStandIn.start();
		game = GameHarness.startToMenu();
		loginAsGuest();
		String me = Profile.getProfile().emailId;
		game.tap(button(Tools.getString("lobby").toUpperCase()));
		game.tap(game.stage().getRoot().findActor("add_button"));
		game.tap(button(Tools.getString("ok").toUpperCase()));
		game.framesUntil(() -> game.stage().getRoot().findActor("group_" + me) != null, 10000);
		Actor cell = ((Group) game.stage().getRoot().findActor("group_" + me)).getChild(1);
		NotificationsBar bar = (NotificationsBar) GameHarness.field(game.screen(), "mNotificationsBar");
		game.tap(cell);
		game.play(3);
		game.tap(cell);
		game.play(3);
		assertTrue(bar.isShowing());
		assertEquals(Tools.getString("auto_challenge_denied"), bar.getText());
	}

	/**
	 * Bob challenges and hosts: this player deals only when all six of the host's dealing messages
	 * are in, the discarded pile with them; then, while this player could play and Bob can't, this
	 * player's card is played for him after ten seconds.
	 */
	@Test
	public void guestDealsOnAllSixMessagesAndAnIdlePlayerIsPlayedFor() throws Exception {
		BlockingQueue<JsonObject> toBob = bobWaitsThenOpen("lobby");
		String me = Profile.getProfile().emailId;

		// this player joins the lobby's list and accepts Bob's challenge
		AtomicReference<JsonValue> lobby = new AtomicReference<>();
		bob.tagList(Tag.Lobby, lobby::set);
		game.framesUntil(() -> game.stage().getRoot().findActor("add_button") != null, 10000);
		game.tap(game.stage().getRoot().findActor("add_button"));
		game.framesUntil(() -> lobby.get() != null && lobby.get().asObject().get(me) != null, 10000);
		game.tap(button(Tools.getString("ok").toUpperCase()));
		Profile bobProfile = bobProfile();
		send(me, bobProfile, GameStatus.BLOCK_LIST);
		send(me, bobProfile, GameStatus.REQUEST_GAME);
		ChallengeModal challenge = (ChallengeModal) GameHarness.field(game.screen(), "mRequestMatchModal");
		game.framesUntil(challenge::isShowing, 10000);
		BlockingQueue<JsonObject> room = acceptAndJoinBobsRoom(me, bobProfile, challenge, toBob);

		// Bob arrives and sends five of his six dealing messages: this player waits for the sixth
		deal(me, MessageType.CARDS, "opponent", "TWO_SPADES", "THREE_SPADES", "EIGHT_SPADES", "KING_SPADES");
		deal(me, MessageType.POT_CARDS, "opponent", "QUEEN_SPADES");
		deal(me, MessageType.CARDS, "user", "JACK_CLUBS", "TWO_CLUBS", "THREE_CLUBS", "EIGHT_CLUBS");
		deal(me, MessageType.POT_CARDS, "user", "KING_CLUBS");
		deal(me, MessageType.CENTER_CARDS, "center", "FIVE_HEARTS", "TEN_HEARTS");
		Array<?> received = (Array<?>) GameHarness.field(game.screen(), "mLocalCardsCache");
		game.live(() -> received.size == 5 || !toBob.isEmpty());
		game.play(2);
		assertTrue(toBob.isEmpty());

		deal(me, MessageType.DISCARDED_CARDS, "discard", "NINE_HEARTS");
		game.live(() -> !toBob.isEmpty());
		assertEquals(MessageType.CARDS_OK.toString(), toBob.poll().getString("type", null));
		Match match = (Match) GameHarness.field(game.screen(), "mMatch");
		assertEquals("[NINE_HEARTS]", match.discardedCards.toString());
		Group table = game.stage().getRoot().findActor("table_cards_group");
		game.live(() -> table.findActor("TEN_HEARTS") != null);

		// only the jack fits, on the ten, and none of Bob's cards fits
		game.play(12);
		game.live(() -> room.stream().anyMatch(m -> me.equals(m.getString("from", null))
				&& "THROW_CARD_TWO".equals(m.getString("value", null)) && "JACK_CLUBS".equals(m.getString("card", null))));
	}

	/** Bob waits in the lobby and hears this player's lobby messages; this player logs in as a guest. */
	private BlockingQueue<JsonObject> bobWaits() throws Exception {
		ShotStandIn.start();
		profile(BOB, "Bob");
		game = GameHarness.startToMenu();
		bob = new ShotMap(JedisService.SHOT_URL, BOB, "APP_ID_PLACEHOLDER");
		BlockingQueue<JsonObject> toBob = new LinkedBlockingQueue<>();
		bob.userMessage((from, v) -> toBob.add(v.asObject()));
		bob.connect();
		game.framesUntil(bob::isConnected, 10000);
		bob.tagSet(Tag.Online, Tag.Lobby);
		loginAsGuest();
		return toBob;
	}

	/** bobWaits, then this player opens the lobby or the quick match. */
	private BlockingQueue<JsonObject> bobWaitsThenOpen(String button) throws Exception {
		BlockingQueue<JsonObject> toBob = bobWaits();
		game.tap(button(Tools.getString(button).toUpperCase()));
		assertTrue(game.screen() instanceof MultiplayerLobbyScreen);
		return toBob;
	}

	/**
	 * This player accepts Bob's challenge; Bob confirms and hosts, the game opens and Bob joins his
	 * room. Returns the room's messages as Bob hears them.
	 */
	private BlockingQueue<JsonObject> acceptAndJoinBobsRoom(String me, Profile bobProfile, ChallengeModal challenge,
			BlockingQueue<JsonObject> toBob) throws Exception {
		game.tap((Actor) GameHarness.field(challenge, "mPositiveButton"));
		assertEquals(GameStatus.START_GAME.toString(), toBob.poll(10, TimeUnit.SECONDS).getString("value", null));
		send(me, bobProfile, GameStatus.CONFIRM_GAME);
		game.framesUntil(() -> game.screen() instanceof GameplayScreen, 10000);
		BlockingQueue<JsonObject> room = new LinkedBlockingQueue<>();
		bob.roomMessage("ROOM_" + BOB, (from, v) -> room.add(v.asObject()));
		bob.tagSet(Tag.Online, Tag.Playing_Check);
		return room;
	}

	private static boolean got(BlockingQueue<JsonObject> messages, GameStatus status) {
		return messages.stream().anyMatch(m -> status.toString().equals(m.getString("value", null)));
	}

	@Test
	public void backOnAChallengeRejectsItAndKeepsTheLobby() throws Exception {
		BlockingQueue<JsonObject> toBob = bobWaitsThenOpen("lobby");
		Object lobby = game.screen();
		String me = Profile.getProfile().emailId;
		game.tap(game.stage().getRoot().findActor("add_button"));
		game.tap(button(Tools.getString("ok").toUpperCase()));
		send(me, bobProfile(), GameStatus.BLOCK_LIST);
		send(me, bobProfile(), GameStatus.REQUEST_GAME);
		ChallengeModal challenge = (ChallengeModal) GameHarness.field(lobby, "mRequestMatchModal");
		game.framesUntil(challenge::isShowing, 10000);
		AtomicReference<JsonValue> listing = new AtomicReference<>();
		bob.tagList(Tag.Lobby, listing::set);
		game.framesUntil(() -> listing.get() != null && listing.get().asObject().get(me) == null, 10000);

		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.frame();
		assertSame(lobby, game.screen());
		assertFalse(challenge.isShowing());
		game.framesUntil(() -> got(toBob, GameStatus.REJECT_GAME) && listing.get().asObject().get(me) != null, 10000);
	}

	@Test
	public void quickMatchChallengeIsCancelledWhenTheAppPauses() throws Exception {
		BlockingQueue<JsonObject> toBob = bobWaitsThenOpen("fast_match");
		game.framesUntil(() -> got(toBob, GameStatus.REQUEST_GAME), 10000);
		Gdx.app.getApplicationListener().pause();
		game.framesUntil(() -> got(toBob, GameStatus.CANCEL_GAME) && got(toBob, GameStatus.ADD_TO_LIST), 10000);
	}

	/** The server restarts: the player's connection comes back under his own name, online again. */
	@Test
	public void reconnectRestoresThePlayerOnline() throws Exception {
		ShotStandIn.start();
		game = GameHarness.startToMenu();
		loginAsGuest();
		String me = Profile.getProfile().emailId;
		ShotStandIn.restart();
		bob = new ShotMap(JedisService.SHOT_URL, BOB, "APP_ID_PLACEHOLDER");
		AtomicReference<JsonValue> online = new AtomicReference<>();
		bob.tagList(Tag.Online, online::set);
		bob.connect();
		game.framesUntil(() -> online.get() != null && online.get().asObject().get(me) != null, 30000);
	}

	/** The ranking reaches its caller once, when every player's profile has come. */
	@Test
	public void rankingIsDeliveredOnceWithEveryPlayer() throws Exception {
		ShotStandIn.start();
		profile("ann@mail.example", "Ann");
		profile(BOB, "Bob");
		ShotStandIn.redis("DEL", "speed_ranking");
		ShotStandIn.redis("ZADD", "speed_ranking", "900", "\"ann@mail.example\"", "400", "\"" + BOB + "\"");
		game = GameHarness.startToMenu();
		game.framesUntil(JedisService::isShotConnected, 10000);
		BlockingQueue<Integer> sizes = new LinkedBlockingQueue<>();
		JedisService.getRanking("speed_ranking", players -> sizes.add(((com.badlogic.gdx.utils.Array<?>) players).size));
		assertEquals(Integer.valueOf(2), sizes.poll(10, TimeUnit.SECONDS));
		assertNull(sizes.poll(1, TimeUnit.SECONDS));
	}

}
