/*
 * Wraps a Socket.IO client for a server that groups users into rooms and tag lists, and names
 * every room, tag and message by a short CRC32-based id built by hashCode. The constructor derives
 * an auth id from the user and seed, puts both into the handshake query and registers the base
 * connect, disconnect and error listeners; connect must then be called. Room and tag-list
 * subscriptions add one socket listener per id and record their state in joinHash, tagHash and
 * msgHash. The connect listener replays that state to the server in a restore event on every
 * connect after the first. Payloads arrive as JSON text and are parsed before reaching the user's
 * Callback or Message.
 */
package com.lordalin.shot;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class Shot {

	protected String user;
	protected String authSeed;
	protected String auth;
	protected boolean strict = false;
	protected boolean reconnect = false;
	protected Socket socket;
	/**
	 * Maps each subscribed room or tag-list id to JSON array text: ["R"] or ["R", lastMessageId]
	 * for a room, ["T"] for a tag list; sent as-is in the restore event.
	 */
	protected HashMap<String, String> joinHash = new HashMap<String, String>();
	/**
	 * Ids of the tags last sent by tagSet, kept in the order they were given.
	 */
	protected ArrayList<String> tagHash = new ArrayList<String>();
	/**
	 * Ids of at most the two latest direct messages, oldest first; sent in restore and then
	 * emptied.
	 */
	protected ArrayList<String> msgHash = new ArrayList<String>();
	protected int msgHashSlots = 2;

	protected Callback cbkConnect = null;
	protected Callback cbkConnectError = null;
	protected Callback cbkDisconnect = null;
	protected Callback cbkReconnect = null;
	protected Callback cbkReconnectError = null;
	protected Callback cbkError = null;
	protected Callback cbkDebug = null;

	/**
	 * Options to create a '--insecure' connection.<br>
	 * Which means that self-signed SSL certificate will be accepted.
	 */
	private TrustManager[] trustAllCerts = new TrustManager[]{
	new X509TrustManager() {
	    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
	        return new java.security.cert.X509Certificate[0];
	    }
	    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
	    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
	} };

	/**
	 * To be used to validate all the hostnames.<br>
	 * Can be passed to options to create a '--insecure' connection.
	 *
	 */
	public static class RelaxedHostNameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	/**
	 * Per tag-list id, the user's callback and the member object that parseUpdate keeps current;
	 * both are dropped by tagListLeave.
	 */
	HashMap<String, Callback> updateCallback = new HashMap<String, Callback>();
	HashMap<String, JsonObject> updateValue = new HashMap<String, JsonObject>();

	protected enum Event {
		exec,
		register,
		write,
		send,
		cast,
		error,
		msg,
		list,
		restore,
		joins,
		leaves,
		reset,
		tags,
		login
	};

	public enum Target {
		NULL,
		response,
		broadcast,
		global
	}

	public interface Callback {
		void call(JsonValue data);
	}

	public interface Message {
		void call(String from, JsonValue data);
	}

	public Shot(String url, String user, String authSeed) throws URISyntaxException, NoSuchAlgorithmException, KeyManagementException {

		this.user = user;
		this.authSeed = authSeed;
		// The auth id is hashCode of the user and seed, so it changes whenever login switches the
		// user.
		this.auth = Shot.hashCode(this.user, this.authSeed);

		IO.Options opts = new IO.Options();

		// HTTP Args
		try {
			// UTF-8 is a charset every Java platform must support, so the catch only logs.
			opts.query = "user="+URLEncoder.encode(this.user, "UTF-8")+"&auth="+URLEncoder.encode(this.auth, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		opts.rememberUpgrade = true;
		// IO.socket only builds the socket; nothing connects until connect() is called.
		this.socket = IO.socket(url, opts);

		// Listeners are registered before any connect so the first connect event is not missed.
		socketSetup();
	}

	public void onConnect(Callback callback) {
		this.cbkConnect = callback;
	}

	public void onReconnect(Callback callback) {
		this.cbkReconnect = callback;
	}

	public void onDisconnect(Callback callback) {
		this.cbkDisconnect = callback;
	}

	public void onError(Callback callback) {
		this.cbkError = callback;
	}

	public void onDebug(Callback callback) {
		this.cbkDebug = callback;
	}

	public void onConnectError(Callback callback) {
		this.cbkConnectError = callback;
	}

	public void onReconnectError(Callback callback) {
		this.cbkReconnectError = callback;
	}

	public void connect() {
		this.socket.connect();
	}

	public void disconnect() {
		this.socket.disconnect();
	}

	public boolean isConnected() {
		return this.socket.connected();
	}

	protected void socketSetup() {
		this.socket
			.on("connect", new Emitter.Listener() {
				public void call(Object... args) {
					if (cbkConnect != null) {
						cbkConnect.call(Json.NULL);
					}
					// reconnect is false only on this object's first connect, so login and restore
					// are skipped then.
					if (reconnect) {
						// The handshake carries the user the socket was made with: log in the current one
						socket.emit(Event.login.name(), user, auth);
						// After restore, msgHash is emptied and each room entry is cut back to
						// ["R"], so the next restore reports only messages received since this
						// one.
						socket.emit(Event.restore.name(), joinHash, tagHash, msgHash);
						msgHash.clear();
						for (String k : joinHash.keySet()) {
							// Every value is array text written by this class, so parsing it and
							// reading index 0 as a string holds; ["T"] entries are left as they
							// are.
							JsonArray ja = Json.parse(joinHash.get(k)).asArray();
							if ("R".equals(ja.get(0).asString())) {
								joinHash.put(k, Json.array("R").toString());
							}
						}
						if (cbkReconnect != null) {
							cbkReconnect.call(Json.NULL);
						}
					}
					reconnect = true;
				}
			})
			.on("reconnect", new Emitter.Listener() {	@Override	public void call(Object... args) {}	})
			.on("disconnect", new Emitter.Listener() {
				public void call(Object... args) {
					if (cbkDisconnect != null) {
						// The first listener argument is turned into text and handed on as a JSON
						// string.
						cbkDisconnect.call(Json.value(args[0].toString()));
					}
				}
			})
			.on("error", new Emitter.Listener() {
				public void call(Object... args) {
					if (cbkError != null) {
						// The payload is cast to Exception; any other type makes the cast throw.
						Exception err = (Exception) args[0];
						cbkError.call(Json.value(err.toString()));
					}
				}
			});
	}

	protected Emitter.Listener parseCall(final Callback callback) {
		return new Emitter.Listener() {
			public void call(Object... args) {
				final String data = (String) args[0];
				// The server sends JSON as text; malformed text makes Json.parse throw before the
				// callback runs.
				callback.call(Json.parse(data));
			}
		};
	}

	protected Emitter.Listener parseMsg(final String hash, final Message callback) {
		return new Emitter.Listener() {
			public void call(Object... args) {
				final String from = (String) args[0];
				final String data = (String) args[1];
				callback.call(from, Json.parse(data));
				if (hash.equals(Event.msg.name())) {
					// Save to restore later
					if (msgHash.size() > 1) {
						msgHash.set(0, msgHash.get(1));
						msgHash.set(1, Shot.hashMsg(from, data));
					} else {
						msgHash.add(Shot.hashMsg(from, data));
					}
				} else {
					// For a room only the latest message id is kept, replacing any earlier one.
					joinHash.put(hash, Json.array("R", Shot.hashMsg(from, data)).toString());
				}
			}
		};
	}

	protected Emitter.Listener parseUpdate(final String hash, Callback cbk) {

		// The callback replaces any previous one for this id, but an existing member object is
		// kept, so listing the same tag again keeps its members.
		updateCallback.put(hash, cbk);
		if (!updateValue.containsKey(hash)) {
			updateValue.put(hash, Json.object());
		}

		return new Emitter.Listener() {
			public void call(Object... args) {
				String action = (String) args[0];
				// For example, "merge" with {"ann":1} replaces the whole object; then "set" "bob"
				// gives {"ann":1,"bob":1} and "remove" "ann" gives {"bob":1}. Any other action
				// changes nothing, yet the callback still fires.
				if (action.equals("merge")) {
					JsonObject data = Json.parse((String) args[1]).asObject();
					updateValue.put(hash, data);
				} else {
					String user = (String) args[1];
					if (action.equals("set")) {
						updateValue.get(hash).set(user, 1);
					} else if (action.equals("remove")) {
						updateValue.get(hash).remove(user);
					}
				}
				updateCallback.get(hash).call(updateValue.get(hash));
			}
		};
	}

	/**
	 * Generate a list of hashes from a tag list
	 */
	protected static ArrayList<String> toHashTagList(final Enum<?>... opt) {
		ArrayList<String> out = new ArrayList<String>(opt.length);
		for (Enum<?> e : opt) {
			out.add(hashTag(e));
		}
		return out;
	}

	/**
	 * Set a tag list
	 * @param tag
	 * @return true if the tag list changed
	 */
	public boolean tagSet(final Enum<?>... tag) {

		boolean result = false;
		// A guest gets a RuntimeException before anything is compared or sent.
		loginRequired();

		ArrayList<String> hsl = Shot.toHashTagList(tag);
		// List equality is order-sensitive: [A, B] followed by [B, A] emits again, while repeating
		// the same list returns false and sends nothing.
		if (!hsl.equals(this.tagHash)) {
			this.socket.emit(Event.tags.name(), hsl);
			this.tagHash = hsl;
			result = true;
		}

		return result;
	}

	/**
	 * Set a new login
	 * @param user
	 * @return true
	 */
	public boolean login(final String user) {

	    this.user = user;
		this.auth = Shot.hashCode(this.user, this.authSeed);
		// The handshake query keeps the old user and auth; this event alone tells the server about
		// the new user.
		this.socket.emit(Event.login.name(), this.user, this.auth);

		return true;
	}

	/**
	 * List room with tags and listen for member updates
	 * @param tag
	 * @param callback
	 * @return true
	 */
	public boolean tagList(final Enum<?> tag, final Callback callback) {

		final String hash = Shot.hashTag(tag);

		// Only a first listing records ["T"]; a repeat replaces the old listener, or throws in
		// strict mode, and the list request is sent on every call.
		if (!uniqueListener(hash)) {
			this.joinHash.put(hash, Json.array("T").toString());
		}
		this.socket.on(hash, this.parseUpdate(hash, callback));
	    this.socket.emit(Event.list.name(), hash, tag);

		return true;
	}

	public boolean tagListLeave(final Enum<?>... tag) {

		ArrayList<String> hsl = Shot.toHashTagList(tag);
		// Local state is dropped for each given tag whether or not it was listed, and one leaves
		// event carries all the ids.
		for (String hash : hsl) {
			this.socket.off(hash);
			this.updateValue.remove(hash);
			this.updateCallback.remove(hash);
			this.joinHash.remove(hash);
		}

		this.socket.emit(Event.leaves.name(), hsl);

		return true;
	}

	/**
	 * Send a custom data to an user
	 * @param user
	 * @param value
	 */
	public void userSend(final String user, final JsonValue value) {

		this.loginRequired();
		this.socket.emit(
			Event.send.name(),
			user, value);
	}

	/**
	 * Listen for message from user
	 *
	 * @param callback
	 */
	public void userMessage(final Message callback) {

		// The result is ignored: an earlier direct-message listener is replaced, or in strict mode
		// this throws.
		this.uniqueListener(Event.msg.name());
	    this.socket.on(Event.msg.name(), this.parseMsg(Event.msg.name(), callback));
	}

	/**
	 * Send a custom data to a room you already subscribed to
	 * @param room
	 * @param value
	 */
	public void roomSend(final Enum<?> room, final JsonValue value) {

		// The enum overloads use name(), so the constant LOBBY and the string "LOBBY" address the
		// same room.
		this.roomSend(room.name(), value);
	}

	public void roomSend(final String room, final JsonValue value) {

		this.loginRequired();

		final String hash = Shot.hashRoom(room);
		// The only difference from roomSendGlobal is the trailing false.
		this.socket.emit(
			Event.cast.name(),
			hash, value, false);
	}

	/**
	 * Send a custom data to a room you already subscribed to globally
	 * @param room
	 * @param value
	 */
	public void roomSendGlobal(final Enum<?> room, final JsonValue value) {

		this.roomSendGlobal(room.name(), value);
	}

	public void roomSendGlobal(final String room, final JsonValue value) {

		this.loginRequired();

		final String hash = Shot.hashRoom(room);
		this.socket.emit(
			Event.cast.name(),
			hash, value, true);
	}

	/**
	 * Subscribe to a room and listen for message
	 * @param room
	 * @param callback
	 */
	public void roomMessage(final Enum<?> room, final Message callback) {

		this.roomMessage(room.name(), callback);
	}

	public void roomMessage(final String room, final Message callback) {

		this.loginRequired();

		final String hash = Shot.hashRoom(room);
		// joins is sent only when no listener existed; on a repeat subscribe the old listener is
		// replaced and the joinHash entry, with its last message id, is kept.
		if (!uniqueListener(hash)) {
			// Add to join hash
			this.joinHash.put(hash, Json.array("R").toString());
			// Ask the server to join the room
			List<String> pack = Arrays.asList(hash);
			this.socket.emit(Event.joins.name(), pack);
		}

		this.socket.on(hash, this.parseMsg(hash, callback));
	}

	/**
	 * Unsubscribe a room you previously subscribed to
	 * @param room
	 * @return true if success
	 */
	public boolean roomLeave(final Enum<?> room) {

		return this.roomLeave(room.name());
	}

	public boolean roomLeave(final String room) {

		final String hash = Shot.hashRoom(room);

		return leave(hash);
	}

	protected boolean leave(final String event) {

		boolean result = true;
		// A registered listener is what counts as a subscription: a room never joined or already
		// left returns false and sends nothing.
		if (this.socket.hasListeners(event)) {
			this.socket.off(event);
			List<String> pack = Arrays.asList(event);
			this.socket.emit(Event.leaves.name(), pack);
			this.joinHash.remove(event);
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Clear tags, reset on the server and re-register the base listeners
	 */
	public void reset() {

		// Calling tagSet with no tags clears them first, emitting an empty list only if tags were
		// set; for a guest it throws before reset is sent.
		this.tagSet();
		this.socket.emit(Event.reset.name());
		this.joinHash.clear();
		// off() with no arguments drops every listener, including connect, disconnect and error,
		// so socketSetup must follow; room, tag-list and message listeners are not added back.
		this.socket.off();
		this.socketSetup();
	}

	/**
	 * Give a plain hashCode string
	 */
	protected static String hashMsg(String from, String data) {

		return Shot.hashCode("msg", from, data);
	}

	/**
	 * Create the room unique id from its name
	 */
	protected static String hashRoom(final String room) {

		return Shot.hashCode("room", room);
	}

	protected static String hashTag(final Enum<?> tag) {

		return Shot.hashCode("tag", tag.name());
	}

	/**
	 * Assert the name is not already used
	 */
	protected boolean uniqueListener(final String event) {

		boolean result;
		// Returns true when an old listener was removed, false when none existed; strict mode
		// throws instead of replacing.
		if (this.socket.hasListeners(event)) {
			if (this.strict) {
				throw new RuntimeException("Event already registered");
			} else {
				// Erase old one
				this.socket.off(event);
				result = true;
			}
		} else {
			result = false;
		}
		return result;
	}

	public static String hashCode(final Object... list) {

		CRC32 crc = new CRC32();

		// The arguments become one JSON array whose UTF-8 text is checksummed, e.g.
		// hashRoom("lobby") checksums ["room","lobby"]; the first item keeps room, tag and message
		// ids apart.
		final JsonValue arr = jsonCast(Arrays.asList(list));
		crc.update(arr.toString().getBytes(StandardCharsets.UTF_8));

		// A CRC32 value lies in 0..2^32-1, and base 35 uses digits 0-9 and a-y, so ids have at
		// most 7 characters since 35^7 exceeds 2^32.
		return Long.toString(crc.getValue(), 35);
	}

	protected static JsonValue jsonCast(Object item) {

		JsonValue value;

		if (item instanceof JsonValue) {
			value = (JsonValue) item;
		} else {
			// An Enum becomes its toString text, which is its name unless toString is overridden.
			boolean isString = (
				item instanceof String
				|| item instanceof Enum);
			if (isString) {
				value = Json.value(item.toString());
			} else if (item instanceof Integer) {
				value = Json.value(((Integer) item).intValue());
			} else if (item instanceof Boolean) {
				value = Json.value(((Boolean) item).booleanValue());
			} else if (item instanceof Float) {
				value = Json.value(((Float) item).floatValue());
			} else if (item instanceof Double) {
				value = Json.value(((Double) item).doubleValue());
			} else if (item instanceof Long) {
				value = Json.value(((Long) item).longValue());
			} else if (item == null) {
				value = Json.NULL;
			} else if (item instanceof List) {
				JsonArray array = Json.array();
				value = array;
				for (Object subItem : (List<?>) item) {
					array.add(jsonCast(subItem));
				}
			} else if (item instanceof HashSet) {
				JsonArray array = Json.array();
				value = array;
				for (Object subItem : (HashSet<?>) item) {
					array.add(jsonCast(subItem));
				}
			} else if (item instanceof HashMap) {
				JsonObject map = Json.object();
				value = map;
				// Keys are read as Strings; the key order follows the map's entry order.
				@SuppressWarnings("unchecked")
				Set<Map.Entry<String, Object>> entries = ((HashMap<String, Object>) item).entrySet();
				for (Map.Entry<String, Object> entry : entries) {
					map.set(entry.getKey(), jsonCast(entry.getValue()));
				}
			} else {
				// Any other type, such as Short, Character or an array, throws.
				throw new RuntimeException("jsonCast: No casting destination found");
			}
		}

		return value;
	}

	protected static ArrayList<String> jsonCastItems(Collection<Object> arr) {

		ArrayList<String> values = new ArrayList<String>(arr.size());
		for (Object v : arr) {
			// Each element becomes its JSON text: the string a gives "a" with quotes, the Integer
			// 5 gives 5.
			values.add(Shot.jsonCast(v).toString());
		}

		return values;
	}


	/**
	 * Copy the arguments into a list, turning JSON values into strings
	 */
	protected static ArrayList<Object> toList(final Object... args) {

		ArrayList<Object> _args = new ArrayList<Object>(args.length);

		for (Object arg : args) {
			if (arg instanceof JsonValue) {
				// JsonValues are replaced by their JSON text; everything else, null included, is
				// added unchanged.
				arg = arg.toString();
			}
			_args.add(arg);
		}

		return _args;
	}

	/**
	 * Guard used by tagSet, userSend, roomSend, roomSendGlobal and roomMessage; login, tagList,
	 * tagListLeave, roomLeave and userMessage do not call it.
	 */
	protected void loginRequired() {

		if (this.isGuest()) {
			throw new RuntimeException("User must be logged.");
		}
	}

	public boolean isGuest() {

		// Exact, case-sensitive match: a user named "Guest" does not count as a guest.
		return "guest".equals(this.user);
	}
}
