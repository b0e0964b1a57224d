/*
 * Writes logcat messages under the tag NBioBSPJNI, but only when BuildConfig.DEBUG is true. Each
 * message is prefixed with source file names and line numbers read from the stack of a freshly
 * created Exception. e and w report both the calling frame and its caller, while i, d and v report
 * only the calling frame, and v logs at debug level.
 */
package com.mivovex.SDK.AndroidBSP;

import android.util.Log;

public class Trace 
{
	private static final boolean isUserBuild = BuildConfig.DEBUG;
    private static final String TAG = "NBioBSPJNI";

	private static Exception e = null;
	
	private static StackTraceElement element = null;
	
    public static void e(String failString)
    {
    	
    	if (isUserBuild)
    	{
    		Exception e = new Exception();
    		
    		final StackTraceElement[] elements = e.getStackTrace();
			
			// Index 0 is this method itself, so index 1 is the code that called Trace and index 2
			// is the code that called that.
			StackTraceElement current = elements[1];
			StackTraceElement before = elements[2];

			String msg = String.format("[%s : %s] %s %s %s", current.getFileName(), current.getLineNumber(), before.getFileName(), before.getLineNumber(), failString);
			Log.e(TAG, msg);
    	}
    }
    
    public static void w(String failString)
    {
    	if (isUserBuild)
    	{
    		Exception e = new Exception();
    		final StackTraceElement[] elements = e.getStackTrace();
			
			StackTraceElement current = elements[1];
			StackTraceElement before = elements[2];

			String msg = String.format("[%s : %s] %s %s %s", current.getFileName(), current.getLineNumber(), before.getFileName(), before.getLineNumber(), failString);
			Log.w(TAG, msg);    		
    	}
    }
    
    
    public static void i(String failString)
    {
    	if (isUserBuild) 
    	{
    		// i, d and v keep the exception and the frame in static fields that are shared across
    		// calls.
    		e = new Exception();
			element = e.getStackTrace()[1];

			String msg = String.format("[%s : %d] %s", element.getFileName(), element.getLineNumber(), failString);
			Log.i(TAG, msg);
    	}
    }   
    
    public static void d(String failString)
    {
    	if (isUserBuild)
    	{
    		e = new Exception();
    		element = e.getStackTrace()[1];

			String msg = String.format("[%s : %d] %s", element.getFileName(), element.getLineNumber(), failString);
    		Log.d(TAG, msg);
    	}
    }

    public static void v(String failString)
    {
    	if (isUserBuild)
    	{
    		e = new Exception();
			element = e.getStackTrace()[1];
			
			String msg = String.format("[%s : %d] %s", element.getFileName(), element.getLineNumber(), failString);
    		Log.d(TAG, msg);
    	}
    }  
}
