/*
 * Pairs a user with profile images and a validity flag that is set true on creation; two entries
 * are equal when the users share a Facebook id.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FacebookData {

	public User user;
	
	public Image image;
	public Image imageTwo;
	
	public boolean valid; 
	
	public FacebookData(User user, Image image){
		this.user = user;
		this.image = image;
		this.valid = true;
	}
	
	@Override
	public boolean equals(Object obj){
		FacebookData d = (FacebookData)obj;
		return this.user.profile.facebookId.equals(d.user.profile.facebookId);
	}
	
	@Override
	public String toString(){
		return user.profile.name + valid;
	}
}
