// Stand-in for Google Play Games' Games entry point: the signed-in account of a connected client.
// No account ever signs in here.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games
{
	public static String getCurrentAccountName(GoogleApiClient client)
	{
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected");
		throw new IllegalStateException("No Google account is signed in");
	}
}
