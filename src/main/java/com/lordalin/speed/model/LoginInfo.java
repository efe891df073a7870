/*
 * Login details for a user. The no-argument form starts with an empty Facebook id, male gender and
 * login false; the other constructor leaves login at its default of false.
 */
package com.lordalin.speed.model;

import com.lordalin.speed.enums.Gender;

public class LoginInfo {

	public String facebookId;
	public String emailId;
	public String name;
	public Gender gender;

	public boolean login;

	public LoginInfo(){
		this.facebookId = "";
		gender = Gender.MALE;
		login = false;
	}
	
	public LoginInfo(String facebookId, String name, Gender gender, String emailId) {
		this.facebookId = facebookId;
		this.name = name;
		this.gender = gender;
		this.emailId = emailId;
	}

	@Override
	public String toString(){
		return "Name: " + name;
	}
	
}
