// Stand-in, not the real service: a plain Shot server for runs on this machine. It speaks socket.io v2
// (Engine.IO v3, the protocol of the game's io.socket:socket.io-client 1.0.0), does the events that
// com.lordalin.shot.Shot/ShotRedis send on a real Redis, and serves on the same port the two HTTP
// services the game calls: the notification service and the avatar images.
//
// Environment: SHOT_PORT (default 8022), REDIS_PORT (default 6379), SHOT_AUTH_SEED (the seed the
// client hashes with its user, default APP_ID_PLACEHOLDER as JedisService passes it). Both listen
// on 127.0.0.1.
//
// Redis keys read for the HTTP services (written by a run, e.g. with ShotMap.rpush / ShotMap.set):
//   speed_notifications   list of notification objects as JSON texts, served as {"signal": [...]}
//   speed_avatar_<fb_id>  a PNG as a JSON string of its base64, served for that Facebook id
'use strict';

const http = require('http');
const Redis = require('ioredis');
const socketio = require('socket.io');

const SHOT_PORT = Number(process.env.SHOT_PORT || 8022);
const REDIS_PORT = Number(process.env.REDIS_PORT || 6379);
const AUTH_SEED = process.env.SHOT_AUTH_SEED || 'APP_ID_PLACEHOLDER';

// Shot.Target in its order: write() sends the position
const TARGETS = ['NULL', 'response', 'broadcast', 'global'];

const redis = new Redis({host: '127.0.0.1', port: REDIS_PORT});
redis.on('error', log);

const CRC_TABLE = [];
for (let n = 0; n < 256; n++) {
	let c = n;
	for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
	CRC_TABLE[n] = c >>> 0;
}

/** JSON string as minimal-json writes it */
function jsonString(s) {
	const esc = {'"': '\\"', '\\': '\\\\', '\n': '\\n', '\r': '\\r', '\t': '\\t'};
	return '"' + s.replace(/["\\\u0000-\u001f\u2028\u2029]/g,
		c => esc[c] || '\\u' + c.charCodeAt(0).toString(16).padStart(4, '0')) + '"';
}

/** Shot.hashCode(user, seed): CRC32 of the JSON array text, in base 35 */
function authOf(user) {
	let crc = 0xffffffff;
	for (const b of Buffer.from('[' + jsonString(String(user)) + ',' + jsonString(AUTH_SEED) + ']')) {
		crc = CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}
	return ((crc ^ 0xffffffff) >>> 0).toString(35);
}

/**
 * End of the compact JSON text (string, object or array) that starts at i, or -1.
 * minimal-json writes no space outside strings, so a space there means it is no such text.
 */
function jsonEnd(s, i) {
	if (!'"{['.includes(s[i])) return -1;
	let depth = 0;
	let j = i;
	do {
		if (j >= s.length || s[j] === ' ') return -1;
		if (s[j] === '"') {
			for (j++; j < s.length && s[j] !== '"'; j += s[j] === '\\' ? 2 : 1);
		} else if (s[j] === '{' || s[j] === '[') {
			depth++;
		} else if (s[j] === '}' || s[j] === ']') {
			depth--;
		}
		j++;
	} while (depth > 0);
	try {
		JSON.parse(s.slice(i, j));
		return j;
	} catch (e) {
		return -1;
	}
}

/**
 * Reads back a List or Map argument that Android's org.json (the app's runtime) sent as Java's
 * toString: "[a, b]", "{k=v}". The client's JSON texts (values, members) are kept as text; a
 * bracket that is not such a text is a nested list. So a one-element list of one JSON text reads
 * as that text: the game sends no such list.
 */
class JavaText {
	constructor(s) {
		this.s = s;
		this.i = 0;
	}

	list() {
		return this.items(']', out => out.push(this.item(']')), []);
	}

	map() {
		return this.items('}', out => {
			const eq = this.s.indexOf('=', this.i);
			const key = this.s.slice(this.i, eq);
			this.i = eq + 1;
			out[key] = this.item('}');
		}, {});
	}

	items(close, read, out) {
		this.i++;
		if (this.s[this.i] === close) {
			this.i++;
			return out;
		}
		for (;;) {
			read(out);
			if (this.s[this.i] === close) {
				this.i++;
				return out;
			}
			this.i += 2; // ", "
		}
	}

	item(close) {
		const s = this.s;
		const start = this.i;
		const end = jsonEnd(s, start);
		if (end > 0 && (s[end] === close || s.startsWith(', ', end))) {
			this.i = end;
			return s.slice(start, end);
		}
		if (s[start] === '[') return this.list();
		let j = start;
		while (j < s.length && s[j] !== close && !s.startsWith(', ', j)) j++;
		this.i = j;
		return s.slice(start, j);
	}
}

/** A list argument: a JSON array (org.json of a plain JVM) or Java's toString of it (Android) */
function list(v) {
	return typeof v === 'string' ? new JavaText(v).list() : v;
}

/** Redis reply as the client parses it: the client's JSON texts become JSON values again */
function value(v) {
	if (Array.isArray(v)) return v.map(value);
	if (typeof v !== 'string') return v;
	try {
		return JSON.parse(v);
	} catch (e) {
		return v;
	}
}

function reply(command, v) {
	if (command !== 'HGETALL') return JSON.stringify(value(v));
	const o = {};
	for (let i = 0; i < v.length; i += 2) o[v[i]] = value(v[i + 1]);
	return JSON.stringify(o);
}

function log(e) {
	console.error('shot stand-in:', e.message);
}

function answer(res, status, headers, body) {
	res.writeHead(status, headers);
	res.end(body);
}

const server = http.createServer((req, res) => {
	const u = new URL(req.url, 'http://' + req.headers.host);
	const picture = /^\/([^/]+)\/picture$/.exec(u.pathname);
	const png = /^\/image\/png\/([^/]+)$/.exec(u.pathname);
	const failed = e => {
		log(e);
		answer(res, 500, {});
	};
	if (u.pathname === '/service/notification/index.php') {
		redis.lrange('speed_notifications', 0, -1).then(items => answer(res, 200, {'Content-Type': 'application/json'},
			JSON.stringify({signal: items.map(i => JSON.parse(i))}))).catch(failed);
	} else if (u.pathname === '/image/get' || picture) {
		// The game's loader takes the image from the Location of a redirect
		const id = picture ? decodeURIComponent(picture[1]) : u.searchParams.get('fb_id');
		answer(res, 302, {Location: u.origin + '/image/png/' + encodeURIComponent(id)});
	} else if (png) {
		redis.get('speed_avatar_' + decodeURIComponent(png[1])).then(v => v === null ? answer(res, 404, {})
			: answer(res, 200, {'Content-Type': 'image/png'}, Buffer.from(JSON.parse(v), 'base64'))).catch(failed);
	} else {
		answer(res, 404, {});
	}
});

const io = socketio(server);

// tag hash -> Map(user -> number of that user's sockets holding the tag)
const tagUsers = new Map();

function tagAdd(hash, user) {
	if (!tagUsers.has(hash)) tagUsers.set(hash, new Map());
	const users = tagUsers.get(hash);
	const n = users.get(user) || 0;
	users.set(user, n + 1);
	if (n === 0) io.to('T:' + hash).emit(hash, 'set', user);
}

function tagRemove(hash, user) {
	const users = tagUsers.get(hash);
	const n = users.get(user);
	if (n > 1) {
		users.set(user, n - 1);
	} else {
		users.delete(user);
		io.to('T:' + hash).emit(hash, 'remove', user);
	}
}

function setTags(socket, hashes) {
	for (const h of socket.tags) if (!hashes.includes(h)) tagRemove(h, socket.user);
	for (const h of hashes) if (!socket.tags.includes(h)) tagAdd(h, socket.user);
	socket.tags = hashes;
}

/** Listen to a tag: the members now ("merge"), then "set" and "remove" as they change */
function listTag(socket, hash) {
	socket.join('T:' + hash);
	const members = {};
	for (const user of (tagUsers.get(hash) || new Map()).keys()) members[user] = 1;
	socket.emit(hash, 'merge', JSON.stringify(members));
}

/** Run a registered read and push its reply on the registration's hash */
function push(socket, hash, r) {
	redis.call(r.command, r.key, ...r.args.flat())
		.then(v => socket.emit(hash, reply(r.command, v))).catch(log);
}

function register(socket, hash, command, key, args) {
	const r = {command, key, args};
	socket.registers.set(hash, r);
	push(socket, hash, r);
}

io.use((socket, next) => {
	const q = socket.handshake.query;
	next(q.auth === authOf(q.user) ? null : new Error('auth'));
});

io.on('connection', socket => {
	socket.user = socket.handshake.query.user;
	socket.tags = [];
	socket.registers = new Map();
	socket.join('U:' + socket.user);

	// pack is [[args]]; a List or Set among the args stands for its members
	socket.on('exec', (hash, command, pack, ack) => {
		redis.call(command, ...list(list(pack)[0]).flat())
			.then(v => ack(reply(command, v)), e => ack('null', e.message));
	});

	socket.on('register', (hash, command, key, args) => register(socket, hash, command, key, list(args)));

	socket.on('write', (hash, targetId, command, key, pack) => {
		const target = TARGETS[targetId];
		redis.call(command, key, ...list(pack).flat()).then(v => {
			if (target === 'response') socket.emit(hash, reply(command, v));
			if (target === 'broadcast' || target === 'global') {
				for (const s of Object.values(io.sockets.sockets)) {
					if (target === 'global' || s !== socket) {
						for (const [h, r] of s.registers) if (r.key === key) push(s, h, r);
					}
				}
			}
		}).catch(log);
	});

	socket.on('tags', hashes => setTags(socket, list(hashes)));

	socket.on('list', hash => listTag(socket, hash));

	socket.on('leaves', hashes => {
		for (const h of list(hashes)) {
			socket.leave('T:' + h);
			socket.leave('R:' + h);
			socket.registers.delete(h);
		}
	});

	socket.on('send', (user, data) => io.to('U:' + user).emit('msg', socket.user, data));

	// global: everyone in the room, the sender too; otherwise the others
	socket.on('cast', (hash, data, global) => (global ? io : socket).to('R:' + hash).emit(hash, socket.user, data));

	socket.on('joins', hashes => {
		for (const h of list(hashes)) socket.join('R:' + h);
	});

	socket.on('login', (user, auth) => {
		if (auth !== authOf(user)) {
			socket.disconnect(true);
			return;
		}
		const tags = socket.tags;
		setTags(socket, []);
		socket.leave('U:' + socket.user);
		socket.user = user;
		socket.join('U:' + user);
		setTags(socket, tags);
	});

	socket.on('reset', () => {
		setTags(socket, []);
		for (const room of Object.keys(socket.rooms)) if (/^[TR]:/.test(room)) socket.leave(room);
		socket.registers.clear();
	});

	// After a reconnect: joinHash (hash -> ["T"], ["R", ...] or [command, [key, args...]]) and the
	// tags. No messages are kept here, so the hashes of the last ones seen are not needed.
	socket.on('restore', (joins, tags) => {
		const entries = typeof joins === 'string' ? new JavaText(joins).map() : joins;
		for (const hash of Object.keys(entries)) {
			const e = JSON.parse(entries[hash]);
			if (e[0] === 'T') {
				listTag(socket, hash);
			} else if (e[0] === 'R') {
				socket.join('R:' + hash);
			} else {
				register(socket, hash, e[0], e[1][0], e[1].slice(1));
			}
		}
		setTags(socket, list(tags));
	});

	socket.on('disconnect', () => setTags(socket, []));
});

server.listen(SHOT_PORT, '127.0.0.1', () => console.log('shot stand-in on 127.0.0.1:' + SHOT_PORT + ', redis 127.0.0.1:' + REDIS_PORT));
