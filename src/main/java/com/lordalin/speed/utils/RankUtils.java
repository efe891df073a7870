/*
 * Holds thirty player ranks in a sorted map keyed by level. From point totals it works out a
 * player's rank, the ranks next to it, a progress percentage and a display string. Every lookup
 * goes through mRanks, so each rank's key must equal its level. getNextRank and getPreviousRank
 * find neighbours at level plus or minus one, and getRankByPoints walks keys 1 to size.
 */
package com.lordalin.speed.utils;

import com.lordalin.speed.enums.Category;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.Rank;

import java.util.SortedMap;
import java.util.TreeMap;

public class RankUtils {

    /**
     * The static block fills this once. Because getRankByPoints fetches each key from 1 to size in
     * turn, the keys must run 1..size with no gaps, even if entries are added or removed
     * elsewhere.
     */
    public static SortedMap<Integer,Rank> mRanks = new TreeMap<Integer, Rank>();

    static {
        mRanks.put(30,new Rank(Category.LEVEL_30, 5000000, 30, 1000000));
        mRanks.put(29,new Rank(Category.LEVEL_29, 1500000, 29, 750000));
        mRanks.put(28,new Rank(Category.LEVEL_28, 900000, 28, 400000));
        mRanks.put(27,new Rank(Category.LEVEL_27, 600000, 27, 200000));
        mRanks.put(26,new Rank(Category.LEVEL_26, 400000, 26, 90000));
        mRanks.put(25,new Rank(Category.LEVEL_25, 300000, 25, 60000));
        mRanks.put(24,new Rank(Category.LEVEL_24, 250000, 24, 40000));
        mRanks.put(23,new Rank(Category.LEVEL_23, 200000, 23, 20000));
        mRanks.put(22,new Rank(Category.LEVEL_22, 160000, 22, 10000));
        mRanks.put(21,new Rank(Category.LEVEL_21, 130000, 21, 5000));
        mRanks.put(20,new Rank(Category.LEVEL_20, 100000, 20, 2500));
        mRanks.put(19,new Rank(Category.LEVEL_19, 80000, 19, 1800));
        mRanks.put(18,new Rank(Category.LEVEL_18, 60000, 18, 1300));
        mRanks.put(17,new Rank(Category.LEVEL_17, 45000, 17, 900));
        mRanks.put(16,new Rank(Category.LEVEL_16, 40000, 16, 600));
        mRanks.put(15,new Rank(Category.LEVEL_15, 35000, 15, 400));
        mRanks.put(14,new Rank(Category.LEVEL_14, 30000, 14, 200));
        mRanks.put(13,new Rank(Category.LEVEL_13, 27000, 13, 100));
        mRanks.put(12,new Rank(Category.LEVEL_12, 20000, 12, 50));
        mRanks.put(11,new Rank(Category.LEVEL_11, 16000, 11, 25));
        mRanks.put(10,new Rank(Category.LEVEL_10, 12000, 10, 15));
        mRanks.put(9,new Rank(Category.LEVEL_9, 9000, 9,10));
        mRanks.put(8,new Rank(Category.LEVEL_8, 5500, 8,5));
        mRanks.put(7,new Rank(Category.LEVEL_7, 3800, 7,2));
        mRanks.put(6,new Rank(Category.LEVEL_6, 2500, 6,1));
        mRanks.put(5,new Rank(Category.LEVEL_5, 1900, 5,50));
        mRanks.put(4,new Rank(Category.LEVEL_4, 1500, 4,10));
        mRanks.put(3,new Rank(Category.LEVEL_3, 1000, 3,5));
        mRanks.put(2,new Rank(Category.LEVEL_2, 600, 2,2));
        mRanks.put(1,new Rank(Category.LEVEL_1, 200, 1,1));
    }



    /**
     * Returns the first rank, from level 1 upward, whose limit is above the points. A rank's limit
     * is therefore an exclusive upper bound, and limits must grow with level for the lowest match
     * to be right. Points past the last limit give the top rank.
     */
    public static Rank getRankByPoints(int points){
        for (int index = 1; index <= mRanks.size(); index++) {
            Rank rank = mRanks.get(index);
            if(points < rank.limit){
                return rank;
            }
        }
        return mRanks.get(mRanks.lastKey());
    }

    public static Rank getNextRank(Rank pRank) {
        int index = pRank.level + 1;
        // Level 30 is the top of the table, so its next rank is null and callers must check for
        // that.
        return  (index > 30) ? null : mRanks.get(index);
    }

    public static Rank getPreviousRank(Rank pRank) {
        int index = pRank.level - 1;
        // Level 1 has no previous rank and yields null.
        return  (index < 1) ? null : mRanks.get(index);
    }

    /**
     * Gives total points as a percentage of the current rank's limit. Below the top rank's limit
     * the result stays under 100. Points past that limit fall back to the top rank, so the result
     * is 100 or more.
     */
    public static int getCompletedeRankPercentage(int totalPoints) {
        Rank actualRank = RankUtils.getRankByPoints(totalPoints);
        float percentageCompleted = totalPoints *100 / actualRank.limit;
        return Math.round(percentageCompleted);
    }

    public static String getMedal(Rank pRank){
        return "wood";
    }

    public static String getWantedValueString(Profile profile){
        Rank currentRank = RankUtils.getRankByPoints(profile.getTotalPoints());
        String ret;
        // Levels 1 to 5 put a cent sign before the wanted value, and every higher level puts a
        // dollar sign.
        if(currentRank.level <= 5){
            ret = "¢ " + currentRank.wanted;
        }else{
            ret = "$ " + currentRank.wanted;
        }
        return ret;
    }
}
