package com.britevik.youxinjietiao.event;

/**
 * EventBus events of the loan screens.
 */
public class LoanEvent {

    /**
     * Posted once a payment is complete.
     */
    public static class paymennted {
    }
}
