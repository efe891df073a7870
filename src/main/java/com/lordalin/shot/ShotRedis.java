/*
 * Turns Redis command enums into socket.io events. exec sends a one-off command and hands the
 * acknowledged reply to an optional trailing Callback. register subscribes a Callback to pushes on
 * an event named by the command hash. write emits a command toward a Target with no reply. exec
 * and register split the Callback off the arguments before hashing.
 */
package com.lordalin.shot;

import com.eclipsesource.json.Json;

import io.socket.client.Ack;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShotRedis extends Shot{

	/**
	 * Constant names are sent as the command string via name(); for example, Read.HGET is sent as
	 * HGET.
	 */
	public static enum Read{EXISTS,
		GET,
		HEXISTS,
		HGET,
		HGETALL,
		HKEYS,
		HLEN,
		HMGET,
		HSTRLEN,
		HVALS,
		LLEN,
		LPOP,
		LRANGE,
		MGET,
		RPOP,
		SCARD,
		SISMEMBER,
		SMEMBERS,
		SORT,
		PING,
		SCAN,
		SSCAN,
		STRLEN,
		TTL,
		ZCARD,
		ZCOUNT,
		ZRANGE,
		ZRANGEBYSCORE,
		ZRANK,
		ZREVRANGE,
		ZREVRANGEBYSCORE,
		ZREVRANK,
		ZSCORE}
	public static enum Write{DECR,
		SETEX,
		DECRBY,
		DEL,
		EXPIRE,
		HDEL,
		HINCRBY,
		HSCAN,
		HSET,
		HMSET,
		INCR,
		INCRBY,
		LPUSH,
		LREM,
		LSET,
		LTRIM,
		MSET,
		RENAME,
		RPUSH,
		SADD,
		SET,
		SORT,
		SPOP,
		SRANDMEMBER,
		SREM,
		TYPE,
		ZADD,
		ZINCRBY,
		ZREM,
		ZREMRANGEBYRANK,
		ZREMRANGEBYSCORE,
		ZSCAN}


	public ShotRedis(String url, String authSeed) throws URISyntaxException, NoSuchAlgorithmException, KeyManagementException{
		super(url, "guest", authSeed);
	}

	public ShotRedis(String url, String user, String authSeed) throws URISyntaxException, NoSuchAlgorithmException, KeyManagementException {
		super(url, user, authSeed);
	}

	protected String register(Read command, String key, Object... args){
		ArrayList<Object> _args = toList(args);
		Object cbk = null;
		if(_args.size() >0){
			cbk = _args.get(_args.size()-1);
		}
		// Also rejects an empty argument list, where cbk stays null, so the removal below never
		// runs on an empty list.
		if(!(cbk instanceof Callback))
			throw new  RuntimeException("Last parameter should be Shot.Callback");
		_args.remove(_args.size()-1);
		String hash = hashCode(command,key,_args);
		//keeps only 1 per decoration
		if(!uniqueListener(hash)){
			ArrayList<Object> hArgs = new ArrayList<Object>(args.length+1);
			hArgs.add(key);
			hArgs.addAll(_args);
			joinHash.put(hash, jsonCast(Arrays.asList(command, hArgs)).toString());
		}
		// The listener is bound before the register event is emitted, so a push answering the
		// registration already has a handler.
		socket.on(hash, parseCall((Callback)cbk));
		socket.emit(Shot.Event.register.name(),hash, command, key, _args);
		return hash;
	}

	protected void write(Target target, Write command, String key, Object... args){
		// The target's position in Target.values() is sent as a number.
		int targetId = Arrays.asList(Target.values()).indexOf(target);
		if(args.length >0 && args[args.length-1] instanceof Callback ){
			throw new  RuntimeException("Last parameter can NOT be Shot.Callback");
		}
		ArrayList<Object> pack = toList(args);
		String hash = hashCode(command,key,pack);
		socket.emit(Shot.Event.write.name(), hash, targetId, command, key, pack);
	}

	protected void exec(Write command, Object... args){
		exec(command.name(), toList(args));
	}
	protected void exec(Read command, Object... args){
		exec(command.name(), toList(args));
	}
	protected void exec(String command, ArrayList<Object> _args){
		Object cbk = null;
		if(_args.size() >0){
			cbk = _args.get(_args.size()-1);
		}
		if(cbk instanceof Callback ){
			_args.remove(_args.size()-1);
			// Arrays.asList on an ArrayList gives a one-element list holding the whole argument
			// list, so the payload is nested once, e.g. [[k,0,9]].
			List pack = Arrays.asList(_args);
			String hash = hashCode(command, pack);
			final Callback callback = (Callback) cbk;
			socket.emit(Event.exec.name(), hash, command, pack, new Ack() {
				@Override
				public void call(Object... args) {
					// The first acknowledgement argument is parsed as JSON before the callback;
					// any error in a second argument reaches cbkError afterwards.
					String data = (String) args[0];
					callback.call(Json.parse(data));
					// a second ack argument carries the server error
					if(args.length > 1 && cbkError != null){
						String err = (String) args[1];
						cbkError.call(Json.value(err));
					}
				}
			});
		}else{
			List pack = Arrays.asList(_args);
			String hash = hashCode(command, pack);
			socket.emit(Event.exec.name(), hash, command, pack, new Ack() {
				@Override
				public void call(Object... args) {
					if(args.length > 1 && cbkError != null){
						String err = (String) args[1];
						cbkError.call(Json.value(err));
					}
				}
			});
		}
	}

}
