/*
 * Records the name and arguments of each callback in a blocking queue, so a test thread can wait
 * for callbacks that arrive on another thread and check them one at a time, in order.
 */
package com.calranor.orion.monetisationcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/// <summary>
/// Plays the game's MonetisationEvents proxy: prints each callback and keeps it in order, so that the caller can wait for it.
/// </summary>
public class RecordedEvents
{
	private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

	/**
	 * Every interface method returns void, so the handler can return null.
	 */
	public final MonetisationEvents events = (MonetisationEvents) Proxy.newProxyInstance(
			MonetisationEvents.class.getClassLoader(), new Class<?>[] {MonetisationEvents.class},
			(Object p_Proxy, Method p_Method, Object[] p_Args) ->
			{
				System.out.println(p_Method.getName() + " " + Arrays.toString(p_Args));
				calls.add(new Object[] {p_Method.getName(), p_Args});
				return null;
			});

	/// <summary>
	/// Waits for the next callback, which must be the one named, and returns its arguments.
	/// </summary>
	public Object[] next(String p_Name) throws InterruptedException
	{
		// Each call takes one entry. An unexpected name fails the test and that entry is gone, so
		// later waits see only the entries after it.
		Object[] l_Call = calls.poll(10, TimeUnit.SECONDS);
		assertNotNull("No callback, " + p_Name + " awaited", l_Call);
		assertEquals(p_Name, l_Call[0]);
		return (Object[]) l_Call[1];
	}
}
