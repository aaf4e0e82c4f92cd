// Stand-in for the Facebook Android SDK's Graph Response: the raw JSON answer or the error.
package com.facebook;

public class Response
{
	private final String rawResponse;
	private final Exception error;

	Response(String rawResponse, Exception error)
	{
		this.rawResponse = rawResponse;
		this.error = error;
	}

	public String getRawResponse()
	{
		return rawResponse;
	}

	/** Null when the request succeeded. */
	public Exception getError()
	{
		return error;
	}
}
