package com.lordalin.speed.enums;

public enum Difficulty {
        
        EASY,       // Easy difficulty indicator
        REGULAR,    // Regular difficulty indicator
        MEDIUM,     // Medium difficulty indicator
        HARD,       // Hard difficulty indicator
        
}
