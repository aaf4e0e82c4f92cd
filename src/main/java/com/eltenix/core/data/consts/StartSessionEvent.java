/*
 * Why a session started, with getReasonCode codes New 1 and Resumed 2.
 */
package com.eltenix.core.data.consts;

public enum StartSessionEvent {
    New(1),
    Resumed(2);

    private final int reasonCode;

    StartSessionEvent(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
