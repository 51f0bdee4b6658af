package com.beltato.api;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Passes loopj JSON callbacks on to an APIResponse.
 */
public class APIResponseHandler<T> extends JsonHttpResponseHandler
{
	/**
	 * Must not be null; every callback calls it.
	 */
	APIResponse<T> response;

	/**
	 * loopj 1.4.4 reaches a handler from the main thread only through a weak reference, so a
	 * garbage collection between the end of a request and its callbacks would drop them. Handlers
	 * are held here until their finish callback.
	 */
	private static final Set<APIResponseHandler<?>> pending = Collections.synchronizedSet(new HashSet<APIResponseHandler<?>>());

	public APIResponseHandler(APIResponse<T> response)
	{
		this.response =response;
		pending.add(this);
	}

	@Override
	public void onStart()
	{
		response.onStart();
	}

	@Override
	public void onFinish()
	{
		pending.remove(this);
		response.onFinish();
	}

	@Override
	public void onFailure(Throwable t, JSONObject jobj)
	{
		String action = null;
		// optString returns "" for a missing key, so action is null only when there is no body.
		if(jobj!=null)
			action=jobj.optString("action");
		// HTTP 401 or a body whose action is "forcelogin" means auth failure. The error message is
		// the body's "error" field, or the exception text when there is no body.
		if((t instanceof HttpResponseException && ((HttpResponseException)t).getStatusCode()==HttpStatus.SC_UNAUTHORIZED) || "forcelogin".equals(action) )
			response.onAuthFailure();
		else
			response.onError(jobj!=null?jobj.optString("error"):t.toString(), t);
	}

	@Override
	public void onFailure(Throwable t, String message)
	{
		// A plain-text failure body can only signal auth failure through 401.
		if(t instanceof HttpResponseException && ((HttpResponseException)t).getStatusCode()==HttpStatus.SC_UNAUTHORIZED)
			response.onAuthFailure();
		else
			response.onError(message, t);
	}

}
