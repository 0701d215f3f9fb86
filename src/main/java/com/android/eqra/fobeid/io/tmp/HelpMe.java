/*
 * Keeps process-wide static flags for four activities (mushaf, tardeed, recitation, memorize),
 * plus a force-stop flag and a tag string. Each start method sets only its own flag. end clears
 * all four flags and the tag, while kill and reset both call end after setting or clearing the
 * force-stop flag.
 */
package com.android.eqra.fobeid.io.tmp;

public class HelpMe
{

	private static boolean isForceStop = false;
	private static boolean isMushafRuning = false;
	private static boolean isTardeedRuning = false;
	private static boolean isRecitationRuning = false;
	private static boolean isMemorizeRuning = false;

	private static String tag = "";

	public static void reset()
	{
		isForceStop = false;
		end();
	}

	public static boolean isForceStop()
	{
		return isForceStop;
	}

	public static boolean isRunning()
	{
		// A force stop overrides every activity flag, so after kill this stays false until reset
		// is called.
		if (isForceStop)
			return false;

		if (isMushafRuning)
			return true;
		
		if (isTardeedRuning)
			return true;

		if (isRecitationRuning)
			return true;

		if (isMemorizeRuning)
			return true;

		return false;
	}

	public static void kill()
	{
		isForceStop = true;
		end();
	}

	public static void startMushaf()
	{
		isMushafRuning = true;
	}
	
	public static void startTardeed()
	{
		isTardeedRuning = true;
	}

	public static void startRecitation()
	{
		isRecitationRuning = true;
	}

	public static void startMemorize()
	{
		isMemorizeRuning = true;
	}

	public static void end()
	{
		isMushafRuning = false;
		isTardeedRuning = false;
		isRecitationRuning = false;
		isMemorizeRuning = false;
		tag = "";
	}

	public static void setTag(String TAG)
	{
		tag = TAG;
	}

	public static String getTag()
	{
		return tag;
	}
}
