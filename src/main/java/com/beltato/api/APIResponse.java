package com.beltato.api;

/**
 * Callback base with no-op defaults, so subclasses override only the events they need.
 */
public class APIResponse<T>
{
	/* Do nothing methods here that will be overridden */
	public void onStart()
	{
		/* Do nothing */
	}
	
	public void onSuccess(T result)
	{
		/* Do nothing */
	}
	
	public void onAuthFailure()
	{
		/* Do nothing */
	}

	public void onError(String message, Throwable t)
	{
		/* Do nothing */
	}

	public void onFinish()
	{
		/* Do nothing */
	}
}
