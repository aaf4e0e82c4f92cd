// Stand-in for the Facebook Android SDK's SessionState (no Facebook SDK is available here).
package com.facebook;

public enum SessionState
{
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
