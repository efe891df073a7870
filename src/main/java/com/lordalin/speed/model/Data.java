/*
 * Match id, key and the two players' email ids carried in a message, serialized to plain JSON and
 * printed as the match id.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class Data {

	public String matchId;
	public String key;
	public String emailId;
	public String oppEmailId;
	public String toJson(){
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json); 
		return json.toJson(this);
	}
	@Override
	public String toString(){
		return this.matchId;
	}
}
