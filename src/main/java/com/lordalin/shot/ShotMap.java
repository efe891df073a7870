/*
 * Exposes Redis commands as methods that pass a command enum, the key and JSON-cast arguments to
 * the inherited exec, with an optional trailing Callback for the reply. On top of that it keeps a
 * client-side cache keyed by subscription hash. tagList and hget2 subscribe once per hash, store
 * every pushed value, and answer later calls from the stored value. The three protected maps share
 * that hash as key, so remove, tagListLeave and reset clear them together, letting a later call
 * subscribe again.
 */
package com.lordalin.shot;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShotMap extends ShotRedis{


	public ShotMap(String url, String authSeed) throws URISyntaxException, NoSuchAlgorithmException, KeyManagementException {
		super(url, authSeed);
	}

	public ShotMap(String url, String user, String authSeed) throws URISyntaxException, NoSuchAlgorithmException, KeyManagementException {
		super(url, user, authSeed);
	}

	/**
	 * Last value received for each subscription hash. A present entry makes tagList and hget2
	 * answer without a server request.
	 */
	protected HashMap<String, JsonValue> cache = new HashMap<String, JsonValue>();
	/**
	 * Most recent callback given to tagList for each tag hash. The subscription listener looks it
	 * up at delivery time, so a later tagList call redirects future updates to its own callback.
	 */
	protected HashMap<String, Callback> cacheCallback = new HashMap<String, Callback>();
	/**
	 * Hashes that already have a server subscription, which blocks a second subscription while the
	 * first value is still pending.
	 */
	protected HashSet<String> cacheRegistered = new HashSet<String>();


	public void get(String key, Callback callback){
		exec(Read.GET, key, callback);
	}

	/**
	 * The value passes through jsonCast before sending. Overloads taking a Callback put it last,
	 * where exec strips it off and uses it for the reply.
	 */
	public void set(String key, Object value){
		exec(Write.SET, key, jsonCast(value));
	}
	public void set(String key, Object value, Callback callback){
		exec(Write.SET, key, jsonCast(value), callback);
	}
	public void sadd(String key, Object member){
		exec(Write.SADD, key, jsonCast(member));
	}

	public void sadd(String key, Object member, Callback callback){
		exec(Write.SADD, key, jsonCast(member), callback);
	}

	/**
	 * Each element of the set is cast with jsonCastItems, rather than the set being cast as one
	 * value.
	 */
	public void sadd(String key, Set members){
		exec(Write.SADD, key, jsonCastItems(members));
	}

	public void zadd(String key, int score, Object member){
		exec(Write.ZADD, key, score, jsonCast(member));
	}
	public void zadd(String key, int score, Object member, Callback callback){
		exec(Write.ZADD, key, score, jsonCast(member), callback);
	}

	public void smembers(String key, Callback callback){
		exec(Read.SMEMBERS, key, callback);
	}

	public void zrevrange(String key, int start, int stop, boolean withScores, Callback callback){
		// The WITHSCORES token goes after stop and before the callback, so the callback stays
		// last, where exec looks for it. For example, zrevrange(k,0,9,true,cb) sends k, 0, 9,
		// WITHSCORES.
		if(withScores)
			exec(Read.ZREVRANGE, key, start, stop, "WITHSCORES", callback);
		else
			exec(Read.ZREVRANGE, key, start, stop, callback);
	}
	public void zrange(String key, int start, int stop, boolean withScores, Callback callback){
		if(withScores)
			exec(Read.ZRANGE, key, start, stop, "WITHSCORES", callback);
		else
			exec(Read.ZRANGE, key, start, stop, callback);
	}
	public void zrevrank(String key, Object member, Callback callback){
		exec(Read.ZREVRANK, key, jsonCast(member), callback);
	}
	public void zrank(String key, Object member, Callback callback){
		exec(Read.ZRANK, key, jsonCast(member), callback);
	}
	public void zscore(String key, Object member, Callback callback){
		exec(Read.ZSCORE, key, jsonCast(member), callback);
	}

	public void zrem(String key, Object member){
		exec(Write.ZREM, key, jsonCast(member));
	}
	public void zrem(String key, Object member, Callback callback){
		exec(Write.ZREM, key, jsonCast(member), callback);
	}
	public void zrem(String key, Set members){
		exec(Write.ZREM, key, jsonCastItems(members));
	}
	public void zrem(String key, Set members, Callback callback){
		exec(Write.ZREM, key, jsonCastItems(members), callback);
	}
	public void srem(String key, Object member){
		exec(Write.SREM, key, jsonCast(member));
	}
	public void srem(String key, Object member, Callback callback){
		exec(Write.SREM, key, jsonCast(member), callback);
	}
	public void srem(String key, Set members){
		exec(Write.SREM, key, jsonCastItems(members));
	}
	public void srem(String key, Set members, Callback callback){
		exec(Write.SREM, key, jsonCastItems(members), callback);
	}

	public void rpush(String key, List values){
		exec(Write.RPUSH, key, jsonCastItems(values));
	}
	public void rpush(String key, List values, Callback callback){
		exec(Write.RPUSH, key, jsonCastItems(values), callback);
	}
	public void lrange(String key, int start, int stop, Callback callback){
		exec(Read.LRANGE, key, start,stop,callback);
	}
	public void rpush(String key, Object value){
		exec(Write.RPUSH, key, jsonCast(value));
	}
	public void rpush(String key, Object value, Callback callback){
		exec(Write.RPUSH, key, jsonCast(value), callback);
	}

	/**
	 * Without a callback the read reply is delivered nowhere. The exec acknowledgement only
	 * forwards errors to cbkError.
	 */
	public void sismember(String key, Object member){
		exec(Read.SISMEMBER, key, jsonCast(member));
	}

	public void sismember(String key, Object member, Callback callback){
		exec(Read.SISMEMBER, key, jsonCast(member), callback);
	}

	public void incr(String key,Callback callback){
		exec(Write.INCR, key, callback);
	}


	public void incrby(String key,int increment, Callback callback){
		exec(Write.INCRBY, key, increment, callback);
		}

	public void hset(String key, String field, Object value){
		exec(Write.HSET, key, field, jsonCast(value));
	}

	public void hset(String key, String field, Object value, Callback callback){
		exec(Write.HSET, key, field, jsonCast(value), callback);
	}

	public void hget(String key, String field, Callback callback){
		exec(Read.HGET, key, field, callback);
	}

	public void hgetall(String key, Callback callback){
		exec(Read.HGETALL, key, callback);
	}

	public void hdel(String key, String field){
		exec(Write.HDEL, key, field);
	}


	public void hdel(String key, String field, Callback callback){
		exec(Write.HDEL, key, field, callback);
	}


	/**
	 * The field set goes to exec as is, without jsonCastItems, unlike the member sets of sadd,
	 * srem and zrem.
	 */
	public void hdel(String key, Set fields){
		exec(Write.HDEL, key, fields);
	}

	public void hdel(String key, Set fields, Callback callback){
		exec(Write.HDEL, key, fields, callback);
	}

	public void hlen(String key, Callback callback){
		exec(Read.HLEN, key,callback);
	}

	public void hmget(String key, Set fields, Callback callback){
		exec(Read.HMGET, key, fields, callback);
	}


	public void setex(String key,long seconds, Object value){
		exec(Write.SETEX, key,seconds, jsonCast(value));
	}

	public void setex(String key,long seconds, Object value, Callback callback){
		exec(Write.SETEX, key,seconds, jsonCast(value), callback);
	}


	public void zincrby(String key,long increment, Object member){
		exec(Write.ZINCRBY, key, increment, jsonCast(member));
	}

	public void zincrby(String key,long increment, Object member, Callback callback){
		exec(Write.ZINCRBY, key, increment, jsonCast(member), callback);
	}



	public void del(String key){
		exec(Write.DEL, key);
	}


	public void del(String key, Callback callback){
		exec(Write.DEL, key, callback);
	}


	public void del(Set keys){
		exec(Write.DEL, keys);
	}


	public void del(Set keys, Callback callback){
		exec(Write.DEL, keys, callback);
	}

	public void expire(String key,int seconds){
		exec(Write.EXPIRE, key,seconds);
	}


	public void expire(String key,int seconds, Callback callback){
		exec(Write.EXPIRE, key,seconds,callback);
	}



	/**
	 * Drops the cached value, callback and registration for every tag before leaving. A later
	 * tagList for the same tag then subscribes again.
	 */
	public boolean tagListLeave(Enum<?>... tag) {
		//clear cache for tag
		for (Enum<?> t : tag) {
			String hash = hashTag(t);
			remove(hash);
		}
		return super.tagListLeave(tag);
	}

	/**
	 * Clears one hash from all three maps. A leftover entry in any of them would make tagList or
	 * hget2 treat the hash as still cached or subscribed.
	 */
	protected void remove(String hash){
		cache.remove(hash);
		cacheRegistered.remove(hash);
		cacheCallback.remove(hash);
	}


	/**
	 * Returns true only when this call opens the server subscription. A cached value is delivered
	 * synchronously. If a subscription is pending, the callback is only stored and receives the
	 * value when it arrives.
	 */
	public boolean tagList(Enum<?> tag, final Callback callback) {
		final String hash = hashTag(tag);
		cacheCallback.put(hash, callback);
		//cache ever set
		boolean serverRequest = false;
		if(cache.containsKey(hash)){
			callback.call(cache.get(hash));
		}else{
			if(!cacheRegistered.contains(hash)){
				serverRequest = true;
				// The listener caches each pushed value and forwards it to whichever callback is
				// current for the hash, not one captured here.
				super.tagList(tag, new Callback() {
					@Override
					public void call(JsonValue v) {
						cache.put(hash, v);
						cacheCallback.get(hash).call(v);
					}
				});
				// Marked after subscribing, so a repeat call before the first reply takes the
				// pending branch and does not subscribe twice.
				cacheRegistered.add(hash);
			}
		}
		return serverRequest;
	}


	/**
	 * Empties all cached values, callbacks and registrations before the parent reset, so later
	 * tagList and hget2 calls go to the server again.
	 */
	public void reset() {
		//clear cache for all
		cache.clear();
		cacheCallback.clear();
		cacheRegistered.clear();
		super.reset();
	}




	/**
	 * HGET with a cache and a subscription kept open. Returns true only when this call registers
	 * the listener. Only the callback given with the registering call is wired to that listener.
	 */
	public boolean hget2(String key, String field, final Callback callback) {
		//cache ever set
		final String hash = hashCode(Read.HGET, key, field);
		boolean serverRequest = true;
		if(cache.containsKey(hash)) {
			// Reparses the cached JSON text so the caller gets its own copy and cannot alter the
			// cached value.
			JsonValue clonedValue = Json.parse(cache.get(hash).toString());
			callback.call(clonedValue);
			serverRequest = false;
		}else{
			if(!cacheRegistered.contains(hash)) {
				register(Read.HGET, key, field, new Callback() {
					@Override
					public void call(JsonValue v){
						// The caller's callback fires only for the first value. Later pushes on
						// the same hash only refresh the cache.
						if(!cache.containsKey(hash)){
							callback.call(v);;
						}
						cache.put(hash, v);
					}
				});
				cacheRegistered.add(hash);
			}else{
				serverRequest = false;
			}
		}
		return serverRequest;
	}

}
