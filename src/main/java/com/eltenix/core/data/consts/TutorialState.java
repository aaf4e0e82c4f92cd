/*
 * How the tutorial ended; TutorialMetric records the constant's name().
 */
package com.eltenix.core.data.consts;

public enum TutorialState {
    Completed,
    Skipped
}
