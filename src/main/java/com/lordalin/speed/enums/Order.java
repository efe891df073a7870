/*
 * Card sort orders, which getNextOrder steps through in declaration order and wraps back to the
 * start.
 */
package com.lordalin.speed.enums;

public enum Order{
        
        RANKSUIT,
        PAIRS,
        SUIT,
        RANK,
        ;
        
        // Returns the order after pOrder, wrapping around; the first order if pOrder is not found
        public static Order getNextOrder(Order pOrder) {
                // Stays 0 when pOrder is null or never matches, so the result is RANKSUIT. RANK,
                // at index 3, moves to 4, which equals the length and wraps to 0.
                int pos = 0;
                
                for (int i = 0; i < values().length; i++) {
                        Order order = values()[i];
                        
                        if(order.equals(pOrder)){
                                pos = i; 
                                pos++;
                                
                                if(pos == values().length){
                                        pos = 0;
                                }
                                break;
                        }
                }
                
                return values()[pos];
        }
        
}
