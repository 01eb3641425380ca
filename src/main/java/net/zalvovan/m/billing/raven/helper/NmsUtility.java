/*
 * Each public getter follows the same steps: it resolves a class by name with getClass and calls a
 * no-argument method on it by reflection. A missing class, a failed call or a null result becomes
 * an empty string, so callers never receive null.
 */
package net.zalvovan.m.billing.raven.helper;

import java.lang.reflect.Method;

/**
 * Reads values from SDK classes found by reflection, trying the com.zalvovan package before
 * net.zalvovan, so this code has no compile-time dependency on them.
 */
public class NmsUtility 
{
	public static String getPlayerID()
	{
		String PID = "";
		 
		Class<?> clz = getClass("com.zalvovan.core.SessionImpl");

		if( null == clz )
			clz = getClass("net.zalvovan.impl.SessionImpl");
		
		if( null != clz )
		{
			try 
			{
				// getDeclaredMethod throws NoSuchMethodException rather than returning null, so a
				// missing method lands in the catch. The session object comes from the static
				// getInstance, and getPlayerID is then called on that object.
				Method instance = clz.getDeclaredMethod("getInstance", (Class<?>[])null);
				Method pid = clz.getDeclaredMethod("getPlayerID", (Class<?>[])null);
				
				if( null != instance && null != pid )
				{
				
					Object sessionInstance = instance.invoke(null, (Object[])null);
					if( sessionInstance != null ) 
					{
						PID = (String)pid.invoke(sessionInstance, (Object[])null);
					}
				}
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		if( null == PID )
			PID = "";
		
		return PID;
	}
	
	public static String getDeviceKey()
	{
		String KEY = "";
		 
		Class<?> clz = getClass("com.zalvovan.Util");
		
		if( null == clz )
			clz = getClass("net.zalvovan.Util");
		
		if( null != clz )
		{
			try 
			{
				Method m = clz.getDeclaredMethod("getNMDeviceKey", (Class<?>[])null);
				if( null != m )
				{
					// The call uses a null receiver, so getNMDeviceKey must be static. A
					// non-String result throws ClassCastException, which the catch absorbs,
					// leaving KEY empty.
					KEY = (String)m.invoke(null, (Object[])null);
				}
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		if( null == KEY )
			KEY = "";
		
		return KEY;
	}
	
	public static String getGameCode()
	{
		String KEY = "";
		 
		Class<?> clz = getClass("com.zalvovan.Configuration");
		
		if( null == clz )
			clz = getClass("net.zalvovan.Configuration");
		
		if( null != clz )
		{
			try 
			{
				Method m = clz.getDeclaredMethod("getGameCode", (Class<?>[])null);
				if( null != m )
				{
					KEY = (String)m.invoke(null, (Object[])null);
				}
			}
			catch(Exception e) 
			{
				e.getMessage();
			}
		}
		
		if( null == KEY )
			KEY = "";
		
		return KEY;
	}
	
	
	/**
	 * Returns null for an absent class so callers can try the next name. When the class is found,
	 * Class.forName also runs its static initializer.
	 */
	private static Class<?> getClass(String className)
	{
		Class<?> clz = null;
		try 
		{
		    clz = Class.forName(className);
		} 
		catch(ClassNotFoundException e) 
		{
		    // 클래스가 없으면 null을 반환한다
		}
		
		return clz;
	}
}
