/*
 * Selects which of the two listed connection kinds is in use.
 */
package com.lordalin.speed.enums;

public enum ConnectionMode {
        REDIS,
        BLUETOOTH,
        
}
