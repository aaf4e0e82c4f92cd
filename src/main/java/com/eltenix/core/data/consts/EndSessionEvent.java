/*
 * Why a session ended, with the code getReasonCode returns: Closed 1, Terminated 2.
 */
package com.eltenix.core.data.consts;

public enum EndSessionEvent {
    Closed(1),
    Terminated(2);

    private final int reasonCode;

    EndSessionEvent(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
