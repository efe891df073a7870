/*
 * Declares the achievement catalogue and the calls a platform back end provides for signing in,
 * showing, recording and clearing achievements. AndroidPlatformUtils forwards its saveAchievement
 * calls to an implementation of this interface.
 */
package com.lordalin.speed.utils;

public interface AchievementManager {

	public static enum Achievement {
		SHOOTER("CgkImI7ev-oDEAIQAA", 6),
		FAST_FINGER("CgkImI7ev-oDEAIQAg", 8),
		STREAK("CgkImI7ev-oDEAIQAw", 8),
		SURVIVOR("CgkImI7ev-oDEAIQBA", 4),
		BEATING("CgkImI7ev-oDEAIQBQ", 15),

		SHOOTER_EXPERT("CgkImI7ev-oDEAIQBw", 10),
		/**
		 * The three boss constants carry a value of 0; every other constant has a positive value.
		 */
		KILLER_BOSS1("CgkImI7ev-oDEAIQCQ", 0),
		KILLER_BOSS2("CgkImI7ev-oDEAIQCg", 0),
		KILLER_BOSS3("CgkImI7ev-oDEAIQCw", 0),
		FASTEST_BANDIT("CgkImI7ev-oDEAIQAQ", 60),
		INDIANS_EXPERT("CgkImI7ev-oDEAIQDA", 10),
		BANDIT_EXPERT("CgkImI7ev-oDEAIQDQ", 10),
		CHIVALRY_EXPERT("CgkImI7ev-oDEAIQDg", 10),
		OLD_GUY_KILLER("CgkImI7ev-oDEAIQDw", 1),
		;

		/**
		 * Public and non-final, so code elsewhere can read or reassign it at run time; the
		 * constructor sets it once per constant.
		 */
		public String id;
		public int value;

		private Achievement(String id, int value) {
			this.id = id;
			this.value = value;
		}
	}

	public void init();

	/**
	 * Sign in on PlayServices
	 */
	public void signIn();

	/**
	 * Sign out on Play Services
	 */
	public void signOut();

	/**
	 * returns true when user is already signed in.
	 */
	public boolean isSignIn();

	/**
	 * Displays Google play achievements UI
	 */
	public void showAchivements();

	public boolean saveAchievement(Achievement achievement);

	public void dispose();

	public void clearAchivements();

}
