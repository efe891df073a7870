/*
 * Message payload with a title, a body, a target registration id and a Data block, serialized to
 * plain JSON by toJson. Two payloads are equal when their data name the same opponent email id.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class Content {

	public String title;
	public String body;
	public String registrationId;
	public Data data;
	public boolean accept;
	
	
	public String toJson(){
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json); 
		return json.toJson(this);
	}
	
	@Override
	public String toString(){
		return title + " - " + body;
	}
	
	@Override
	public boolean equals(Object obj){
		Content c = (Content)obj;
		return(this.data.oppEmailId.equals(c.data.oppEmailId));
		
	}
}
