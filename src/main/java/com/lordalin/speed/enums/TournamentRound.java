package com.lordalin.speed.enums;

/**
 * TournamentRound manages a limited number of tournament rounds along the course of a tournament
 * 
 */
public enum TournamentRound {
	NO_START(0),
	ROUND_32(1),
	ROUND_16(2), 
	QUARTERFINAL(3), 
	SEMIFINAL(4), 
	FINAL(5), 
	CHAMPION(6);
	

	public int val;
	
	private TournamentRound(int pVal) {
		val = pVal;
	}
	
	/**
	 * Returns the constant whose val equals round, or null when none matches (anything outside 0
	 * to 6).
	 */
	public static TournamentRound getByRound(int round) {
		for (TournamentRound r : TournamentRound.values())
			if (r.val == round)
				return r;

		return null;
	}
	
	public TournamentRound getNextRound() {
		// Ordinal plus one is looked up as a val, which works because each val equals its ordinal.
		// CHAMPION stays CHAMPION, and NO_START jumps straight to ROUND_16, skipping ROUND_32.
		return this.ordinal() == TournamentRound.CHAMPION.ordinal() ? CHAMPION : (this.ordinal() == NO_START.ordinal() ? ROUND_16 : getByRound(this.ordinal() + 1));
	}
}
