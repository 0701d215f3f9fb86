/*
 * Keeps the app's user profile, settings, reading positions and cached verse lists as key/value
 * pairs in the default SharedPreferences, mostly as getter and setter pairs. Getters fall back to
 * a default when a key is absent or no preferences object exists. Setters open an editor, put one
 * or a few values and write them with commit and apply. Two methods also change static fields in
 * SysConstants: getLatestLocale swaps font paths and setHighResolutionMushaf sets QURAN_SIZE, so
 * these calls alter values seen by any other code that reads those fields. Each key is a literal
 * string repeated in its getter and setter, and verse lists are stored as Gson JSON text.
 */
package com.android.eqra.fobeid.io.tmp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.bean.VerseModel;
import com.android.eqra.fobeid.utility.SysConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Caches no values: every getter reads the store at call time, so a value written through one
 * instance is seen by the next read through any other instance.
 */
public class SharedPreferencesIO
{
	/**
	 * Null only if getDefaultSharedPreferences returned null; every method tests it before use and
	 * then returns its default or writes nothing.
	 */
	private SharedPreferences shPrefs;

	public SharedPreferencesIO(Context ctx)
	{
		// The default preferences file is shared by the whole app, so separate instances of this
		// class read and write the same keys.
		shPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * Always returns a non-null bean: a missing string field comes back null and a missing invite
	 * count 0, and with no preferences object the bean stays as its constructor left it.
	 */
	public UserBean getUserInfo()
	{
		UserBean u = new UserBean();

		if (shPrefs != null)
		{
			u.setUsername(shPrefs.getString(".USERNAME.MOALLEM", null));
			u.setEmail(shPrefs.getString(".EMAIL.MOALLEM", null));
			u.setPassword(shPrefs.getString(".PASSWORD.MOALLEM", null));
			u.setUserKey(shPrefs.getString(".USER.KEY.MOALLEM", null));
			u.setUserCode(shPrefs.getString(".USER.CODE.MOALLEM", null));
			u.setFirstName(shPrefs.getString(".FIRST.NAME.MOALLEM", null));
			u.setLastName(shPrefs.getString(".LAST.NAME.MOALLEM", null));
			u.setInviteCount(shPrefs.getInt(".INVITE.COUNT.MOALLEM", 0));
			u.setCreatedAt(shPrefs.getString(".SH_PREFS.CREATED.AT.MOALLEM", null));
		}

		return u;
	}

	public void setUserInfo(UserBean u)
	{
		// The email is the gate: a bean without one writes nothing and leaves any stored profile
		// as it was. Other null fields go to putString, which for SharedPreferences removes that
		// key, so the next getUserInfo reads null for it.
		if (shPrefs != null && u != null && u.getEmail() != null)
		{
			Editor shPrefsEditor = shPrefs.edit();
			if (shPrefsEditor == null)
				return;

			shPrefsEditor.putString(".USERNAME.MOALLEM", u.getUsername());
			shPrefsEditor.putString(".EMAIL.MOALLEM", u.getEmail());
			shPrefsEditor.putString(".PASSWORD.MOALLEM", u.getPassword());
			shPrefsEditor.putString(".USER.KEY.MOALLEM", u.getUserKey());
			shPrefsEditor.putString(".USER.CODE.MOALLEM", u.getUserCode());
			shPrefsEditor.putString(".FIRST.NAME.MOALLEM", u.getFirstName());
			shPrefsEditor.putString(".LAST.NAME.MOALLEM", u.getLastName());
			shPrefsEditor.putInt(".INVITE.COUNT.MOALLEM", u.getInviteCount());
			shPrefsEditor.putString(".SH_PREFS.CREATED.AT.MOALLEM", u.getCreatedAt());

			shPrefsEditor.commit();
			shPrefsEditor.apply();
		}
	}

	/**
	 * Writing null for each string removes those keys and the invite count is reset to 0, so a
	 * later getUserInfo returns the same bean as when nothing was ever stored.
	 */
	public void deleteUserInfo()
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putString(".USERNAME.MOALLEM", null);
		shPrefsEditor.putString(".EMAIL.MOALLEM", null);
		shPrefsEditor.putString(".PASSWORD.MOALLEM", null);
		shPrefsEditor.putString(".USER.KEY.MOALLEM", null);
		shPrefsEditor.putString(".USER.CODE.MOALLEM", null);
		shPrefsEditor.putString(".FIRST.NAME.MOALLEM", null);
		shPrefsEditor.putString(".LAST.NAME.MOALLEM", null);
		shPrefsEditor.putInt(".INVITE.COUNT.MOALLEM", 0);
		shPrefsEditor.putString(".SH_PREFS.CREATED.AT.MOALLEM", null);

		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	/**
	 * Returns 0 when the value was never stored; this class does not increment it, it only returns
	 * the last value passed to setIterationRunningApp.
	 */
	public int getIterationRunningApp()
	{
		if (shPrefs != null)
		{
			return shPrefs.getInt("ITERATION.RUNNING.MOALLEM", 0);
		}
		else
			return 0;
	}

	/**
	 * Pattern shared by most setters: return early if there is no preferences object or edit()
	 * returns null, then put the value and write it. The caller is not told when a write is
	 * skipped.
	 */
	public void setIterationRunningApp(int iteration)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putInt("ITERATION.RUNNING.MOALLEM", iteration);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isShareApp()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".SHARE.APP.MOALLEM", false);
		}
		else
			return false;
	}

	public void setShareApp(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SHARE.APP.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isRateApp()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".RATE.APP.MOALLEM", false);
		}
		else
			return false;
	}

	public void setRateApp(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".RATE.APP.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	/**
	 * Reads the stored country code, lowercases and trims it, and picks a branch that rewrites
	 * font fields in SysConstants as a side effect. With no stored code nothing is changed and
	 * "ar" is returned.
	 */
	public String getLatestLocale()
	{
		String sh = null;

		if (shPrefs != null)
		{
			sh = shPrefs.getString(".LOCALE.MOALLEM", null);
		}

		if (sh != null)
		{
			// Lowercasing runs before trimming, so a stored " KU" becomes " ku" and then "ku",
			// taking the first branch.
			sh = sh.toLowerCase().toString().trim();

			if (sh.equals("ku"))
			{
				// Only the Arabic font pair is replaced here; the English pair keeps whatever an
				// earlier call left in it.
				SysConstants.FONT_ARABIC = SysConstants.FONT_KURDISH;
				SysConstants.FONT_ARABIC_Family = SysConstants.FONT_KURDISH_Family;

				return "ku";
			}
			else if (sh.equals("ha"))
			{
				// Only the English pair is replaced, so going straight from "ku" to "ha" leaves
				// the Kurdish font in the Arabic slot.
				SysConstants.FONT_ENGLISH = SysConstants.FONT_HAUSA;
				SysConstants.FONT_ENGLISH_Family = SysConstants.FONT_HAUSA_Family;

				return "ha";

			}
			else
			{
				// Reached for any other stored code, for example "en" or "ar", and resets both
				// font pairs to these fixed paths, undoing an earlier Kurdish or Hausa swap.
				SysConstants.FONT_ENGLISH = "fonts/DroidSerifEN.ttf";
				SysConstants.FONT_ENGLISH_Family = "Droid Serif Regular";

				SysConstants.FONT_ARABIC = "fonts/stc.otf";
				SysConstants.FONT_ARABIC_Family = "Droid Kufi Regular";

				return sh;
			}
		}
		else
		{
			// This fallback leaves the SysConstants fonts as they are, whether they hold the
			// defaults or values set by an earlier call.
			return "ar";
		}
	}

	/**
	 * Reports only whether a country code is stored; the language key saved beside it is not
	 * consulted.
	 */
	public boolean isLatestLocale()
	{
		String sh = null;

		if (shPrefs != null)
		{
			sh = shPrefs.getString(".LOCALE.MOALLEM", null);
		}

		if (sh != null)
			return true;
		else
			return false;
	}

	public void setLatestLocale(String countryCode, String language)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		// The country code, not the language, is what getLatestLocale and isLatestLocale read; a
		// null code removes the key, after which getLatestLocale falls back to "ar".
		shPrefsEditor.putString(".LOCALE.MOALLEM", countryCode);
		shPrefsEditor.putString(".LOCALE.LANGUAGE.MOALLEM", language);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public void deleteLatestLocale()
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		// Putting null removes both keys, so afterwards isLatestLocale is false and
		// getLatestLocale returns "ar" without touching fonts.
		shPrefsEditor.putString(".LOCALE.MOALLEM", null);
		shPrefsEditor.putString(".LOCALE.LANGUAGE.MOALLEM", null);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	/**
	 * Returned exactly as stored, without the lowercasing and trimming that getLatestLocale
	 * applies, and defaults to "ar" whatever the country code is.
	 */
	public String getLocaleLanguage()
	{
		String sh = null;

		if (shPrefs != null)
		{
			sh = shPrefs.getString(".LOCALE.LANGUAGE.MOALLEM", null);
		}

		if (sh != null)
		{
			return sh;
		}
		else
		{
			return "ar";
		}
	}

	public String getReciterId()
	{
		String sh = null;

		if (shPrefs != null)
		{
			// When the key is absent the first list entry is read as the default, and it goes
			// through the same normalisation below.
			sh = shPrefs.getString(".RECITER.ID.MOALLEM", SysConstants.RECITERS_LIST[0]);
		}

		if (sh != null)
		{
			// Normalize to two digits and accept only ids that are in the reciters list
			DecimalFormat df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.US));
			// Parsing as a double lets "3", "03" and "3.0" all format to "03", and the Locale.US
			// symbols keep the digits ASCII on any device. A stored value that is not a number
			// makes parseDouble throw NumberFormatException, which reaches the caller.
			sh = "" + df.format(Double.parseDouble(sh));

			// A formatted id that matches no entry, for example "99" when the list has no "99",
			// falls through to the first entry, so the result is always a member of RECITERS_LIST.
			for (String s : SysConstants.RECITERS_LIST)
				if (s.equals(sh))
					return sh;
		}
		return SysConstants.RECITERS_LIST[0];
	}

	public void setReciterId(String idString)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		// Stored as given; normalising and checking against the list happen only when getReciterId
		// reads it.
		shPrefsEditor.putString(".RECITER.ID.MOALLEM", idString);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public String getReciterIdentifier()
	{
		if (shPrefs != null)
		{
			// Stored apart from getReciterId and returned without normalising or any check against
			// RECITERS_LIST.
			return shPrefs.getString(".RECITER.IDENTIFIER", "ar.minshawi");
		}
		else
			return "ar.minshawi";
	}

	public void setReciterIdentifier(String identifier)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putString(".RECITER.IDENTIFIER", identifier);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public List<VerseModel> getReciterVerses(int id, String reciterIdentifier)
	{
		String sh = null;

		if (shPrefs != null)
		{
			// The cache key joins the trimmed identifier and the id, so " abc " with id 5 reads
			// ".RECITER.VERSES.abc.5", the same key setReciterVerses builds. reciterIdentifier
			// must not be null here, since trim is called on it.
			sh = shPrefs.getString(".RECITER.VERSES." + reciterIdentifier.trim() + "." + id, null);
		}

		if (sh != null)
		{
			// The anonymous TypeToken subclass keeps the element type that erasure would drop, so
			// Gson builds VerseModel objects rather than generic maps.
			Type listType = new TypeToken<List<VerseModel>>()
			{
			}.getType();

			// The text "null", which setReciterVerses writes for a null list, parses to null; an
			// empty JSON array gives an empty list; text that is not valid JSON makes Gson throw
			// JsonSyntaxException.
			List<VerseModel> versesList = new Gson().fromJson(sh, listType);
			if (versesList != null)
			{
				// Only non-empty lists are logged; the list is returned either way.
				if (!versesList.isEmpty())
					Log.e("@", "--getReciterVerses SH.IO:: VerseModels:: " + versesList.size());
				return versesList;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Replaces any earlier list stored for the same id and trimmed identifier. A null list is
	 * still written and is not skipped.
	 */
	public void setReciterVerses(int id, String reciterIdentifier, List<VerseModel> versesList)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		if (versesList != null)
		{

			if (!versesList.isEmpty())
				Log.e("@", "--setReciterVerses SH.IO:: VerseModels:: " + versesList.size());
		}
		Gson gson = new Gson();
		// Gson writes a null list as the text "null", which getReciterVerses reads back as null,
		// the same result as for a key that was never set.
		String json = gson.toJson(versesList);
		shPrefsEditor.putString(".RECITER.VERSES." + reciterIdentifier.trim() + "." + id, json);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isQuranBackgroundWhiteApp()
	{
		if (shPrefs != null)
		{
			// Defaults to true both when the key is absent and with no preferences object; it is
			// written by setQuranBackgroundApp, whose name differs but whose key is the same.
			return shPrefs.getBoolean(".QURAN.BACKGROUND.MOALLEM", true);
		}
		else
			return true;
	}

	public void setQuranBackgroundApp(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".QURAN.BACKGROUND.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public int getSingleVerseRepetitionMemorize()
	{
		if (shPrefs != null)
		{
			// The SysConstants default is used both for an absent key and with no preferences
			// object. No range is enforced here, so any count the setter received comes back
			// unchanged.
			return shPrefs.getInt(".SINGLE.VERSE.REPETITION.MOALLEM", SysConstants.DEFAULT_SINGLE_VERSE_REPETITION);
		}
		else
			return SysConstants.DEFAULT_SINGLE_VERSE_REPETITION;
	}

	public void setSingleVerseRepetitionMemorize(int count)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putInt(".SINGLE.VERSE.REPETITION.MOALLEM", count);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public int getMultipleVerseRepetitionMemorize()
	{
		if (shPrefs != null)
		{
			return shPrefs.getInt(".MULTIPLE.VERSE.REPETITION.MOALLEM", SysConstants.DEFAULT_MULTIPLE_VERSE_REPETITION);
		}
		else
			return SysConstants.DEFAULT_MULTIPLE_VERSE_REPETITION;
	}

	public void setMultipleVerseRepetitionMemorize(int count)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putInt(".MULTIPLE.VERSE.REPETITION.MOALLEM", count);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isWordHidingMemorize()
	{
		if (shPrefs != null)
		{
			// Word hiding and reciter voice default to true and tafseer hiding to false; each flag
			// has its own key and none affects the others.
			return shPrefs.getBoolean(".WORD.HIDING.MOALLEM", true);
		}
		else
			return true;
	}

	public void setWordHidingMemorize(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".WORD.HIDING.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isTafseerHidingMemorize()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".TAFSEER.HIDING.MOALLEM", false);
		}
		else
			return false;
	}

	public void setTafseerHidingMemorize(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".TAFSEER.HIDING.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isReciterVoiceMemorize()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".RECITER_VOICE.MOALLEM", true);
		}
		else
			return true;
	}

	public void setReciterVoiceMemorize(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".RECITER_VOICE.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public int getPageIndex(int mode)
	{
		if (shPrefs != null)
		{
			// Each mode has its own key, so mode 2 reads ".PAGE.INDEX.MODE.MOALLEM.2" and
			// positions kept for different modes do not overwrite each other. An absent key gives
			// 1, the same default as the surah and juzaa indices.
			return shPrefs.getInt(".PAGE.INDEX.MODE.MOALLEM." + mode, 1);
		}
		else
			return 1;
	}

	/**
	 * The index comes first and the mode second; swapping them stores the position under another
	 * mode's key.
	 */
	public void setPageIndex(int index, int mode)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putInt(".PAGE.INDEX.MODE.MOALLEM." + mode, index);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public int getSurahIndex(int mode)
	{
		if (shPrefs != null)
		{
			return shPrefs.getInt(".SURAH.INDEX.MODE.MOALLEM." + mode, 1);
		}
		else
			return 1;
	}

	public void setSurahIndex(int index, int mode)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putInt(".SURAH.INDEX.MODE.MOALLEM." + mode, index);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public int getJuzaaIndex(int mode)
	{
		if (shPrefs != null)
		{
			return shPrefs.getInt(".JUZAA.INDEX.MODE.MOALLEM." + mode, 1);
		}
		else
			return 1;
	}

	public void setJuzaaIndex(int index, int mode)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putInt(".JUZAA.INDEX.MODE.MOALLEM." + mode, index);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public int getBookmarkPageIndex(int mode)
	{
		if (shPrefs != null)
		{
			// Bookmark indices default to 0, unlike the reading positions above, which default to
			// 1; the setters store any int, 0 included.
			return shPrefs.getInt(".BOOKMARK.PAGE.INDEX.MODE.MOALLEM." + mode, 0);
		}
		else
			return 0;
	}

	public void setBookmarkPageIndex(int index, int mode)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putInt(".BOOKMARK.PAGE.INDEX.MODE.MOALLEM." + mode, index);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public int getBookmarkJuzaaIndex(int mode)
	{
		if (shPrefs != null)
		{
			return shPrefs.getInt(".BOOKMARK.JUZAA.INDEX.MODE.MOALLEM." + mode, 0);
		}
		else
			return 0;
	}

	public void setBookmarkJuzaaIndex(int index, int mode)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putInt(".BOOKMARK.JUZAA.INDEX.MODE.MOALLEM." + mode, index);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public int getBookmarkSurahIndex(int mode)
	{
		if (shPrefs != null)
		{
			return shPrefs.getInt(".BOOKMARK.SURAH.INDEX.MODE.MOALLEM." + mode, 0);
		}
		else
			return 0;
	}

	public void setBookmarkSurahIndex(int index, int mode)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putInt(".BOOKMARK.SURAH.INDEX.MODE.MOALLEM." + mode, index);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isPageFlip()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".PAGE.FLIP.MOALLEM", true);
		}
		else
			return true;
	}

	public void setPageFlip(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".PAGE.FLIP.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isActivateDeviceVibration()
	{
		if (shPrefs != null)
		{
			// The getter and setter must keep this exact key string, PAGE part included, or the
			// getter only ever returns its true default.
			return shPrefs.getBoolean(".PAGE.ACTIVATE_DEVICE_VIBRATION.MOALLEM", true);
		}
		else
			return true;
	}

	public void setActivateDeviceVibration(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".PAGE.ACTIVATE_DEVICE_VIBRATION.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isSubstantive()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".SUBSTANTIVE.MOALLEM", true);
		}
		else
			return true;
	}

	public void setSubstantive(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SUBSTANTIVE.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isQuranWifi3GDownloader()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".WIFI.3G.QURAN.DOWNLOADER.MOALLEM", false);
		}
		else
			return false;
	}

	public void setQuranWifi3GDownloader(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".WIFI.3G.QURAN.DOWNLOADER.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isEdghamLevel()
	{
		if (shPrefs != null)
		{
			// The key ends with a trailing dot that the setter repeats; dropping it on only one
			// side would leave the getter reading its false default. The two level flags below use
			// the same form.
			return shPrefs.getBoolean(".EDGHAM.LEVEL.MOALLEM.", false);
		}
		else
			return false;
	}

	public void setEdghamLevel(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".EDGHAM.LEVEL.MOALLEM.", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isEkhfaaLevel()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".EKHFAA.LEVEL.MOALLEM.", false);
		}
		else
			return false;
	}

	public void setEkhfaaLevel(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".EKHFAA.LEVEL.MOALLEM.", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isTafkheemLevel()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".TAFKHEEM.LEVEL.MOALLEM.", false);
		}
		else
			return false;
	}

	public void setTafkheemLevel(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".TAFKHEEM.LEVEL.MOALLEM.", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isTutorialMode(int mode)
	{
		if (shPrefs != null)
		{
			// One flag per mode, made by appending the mode number: mode 0 uses
			// ".TUTORIAL.MODE.MOALLEM.0". Modes never set read false.
			return shPrefs.getBoolean(".TUTORIAL.MODE.MOALLEM." + mode, false);
		}
		else
			return false;
	}

	public void setTutorialMode(boolean status, int mode)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".TUTORIAL.MODE.MOALLEM." + mode, status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isDisplayOthman()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".SH_PREFS_DISPLAY_OTHMAN", false);
		}
		else
			return false;
	}

	public void setDisplayOthman(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SH_PREFS_DISPLAY_OTHMAN", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public String getHighResolutionMushaf()
	{
		if (shPrefs != null)
		{
			// Returns the stored size string, or SysConstants.get_CURRENT_QURAN_SIZE() when none
			// was stored or there is no preferences object. Within this class only
			// setHighResolutionMushaf writes this key, always as "750" or "570".
			return shPrefs.getString(".QURAN_SIZE", SysConstants.get_CURRENT_QURAN_SIZE());
		}
		else
			return SysConstants.get_CURRENT_QURAN_SIZE();
	}

	/**
	 * Sets the static SysConstants.QURAN_SIZE and the stored key to the same string, "750" for
	 * true and "570" for false. With no preferences object neither changes.
	 */
	public void setHighResolutionMushaf(boolean status)
	{
		if (shPrefs == null)
			return;

		String CURRENT_QURAN_SIZE = SysConstants.get_CURRENT_QURAN_SIZE();
		if (status)
		{
			SysConstants.QURAN_SIZE = "750";
			CURRENT_QURAN_SIZE = "750";
		}
		else
		{
			SysConstants.QURAN_SIZE = "570";
			CURRENT_QURAN_SIZE = "570";
		}

		// The static field was already changed above, so if edit() returns null here memory and
		// storage disagree until the next successful call.
		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putString(".QURAN_SIZE", CURRENT_QURAN_SIZE);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isHighResolutionMushaf()
	{
		// Compares with "750" exactly, so this is true only when that string is stored, or when
		// nothing is stored and get_CURRENT_QURAN_SIZE() returns it; "570" or any other string
		// gives false.
		String QURAN_size8 = getHighResolutionMushaf();
		if (QURAN_size8.equals("750"))
			return true;
		else
			return false;
	}

	/**
	 * Selects the "750" size through setHighResolutionMushaf, updating both the static field and
	 * the stored value.
	 */
	public void initHighResolutionMushaf(int initNum)
	{
		setHighResolutionMushaf(true);
	}

	public boolean isKnockingTasmee()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".IS.KNOCKING.TASMEE.MOALLEM", false);
		}
		else
			return false;
	}

	public void setKnockingTasmee(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();

		shPrefsEditor.putBoolean(".IS.KNOCKING.TASMEE.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isReciterVoiceTasmee()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".IS.RECITER.VOICE.TASMEE.MOALLEM", false);
		}
		else
			return false;
	}

	public void setReciterVoiceTasmee(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();

		shPrefsEditor.putBoolean(".IS.RECITER.VOICE.TASMEE.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isAutoPageFlipTasmee()
	{
		if (shPrefs != null)
		{
			// Auto page flip here defaults to true while isAutoNextAyaTasmee defaults to false;
			// neither shares a key with isPageFlip.
			return shPrefs.getBoolean(".AUTO.PAGE.FLIP.TASMEE.MOALLEM", true);
		}
		else
			return true;
	}

	public void setAutoPageFlipTasmee(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".AUTO.PAGE.FLIP.TASMEE.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isAutoNextAyaTasmee()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".NEXT_AYAH_AUTO.TASMEE.MOALLEM", false);
		}
		else
			return false;
	}

	public void setAutoNextAyaTasmee(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".NEXT_AYAH_AUTO.TASMEE.MOALLEM", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isDoNotShowLikeFacebook()
	{
		if (shPrefs != null)
		{
			// This getter and the next four boolean getters return true with no preferences object
			// but false when only the key is absent, so the two fallbacks give opposite answers.
			return shPrefs.getBoolean(".IS_DO_NOT_SHOW_LIKE_FACEBOOK", false);
		}
		else
			return true;
	}

	public void setDoNotShowLikeFacebook(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".IS_DO_NOT_SHOW_LIKE_FACEBOOK", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isLikedFacebook()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".IS_LIKED_FACEBOOK", false);
		}
		else
			return true;
	}

	public void setLikedFacebook(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".IS_LIKED_FACEBOOK", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isDoNotShowPostFacebook()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".SH_PREFS_IS_DO_NOT_SHOW_POST_FACEBOOK", false);
		}
		else
			return true;
	}

	public void setDoNotShowPostFacebook(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SH_PREFS_IS_DO_NOT_SHOW_POST_FACEBOOK", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isLikeThisMode(int mode)
	{
		if (shPrefs != null)
		{
			// Keyed per mode like the tutorial flags, but with an underscore before the number:
			// mode 3 uses ".SH_PREFS_IS_LIKE_THIS_MODE_3".
			return shPrefs.getBoolean(".SH_PREFS_IS_LIKE_THIS_MODE_" + mode, false);
		}
		else
			return true;
	}

	public void setLikeThisMode(boolean status, int mode)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SH_PREFS_IS_LIKE_THIS_MODE_" + mode, status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isDoNotShowInstallMoallemApp()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".SH_PREFS_IS_DO_NOT_SHOW_INSTALL_MOALLEM_APP", false);
		}
		else
			return true;
	}

	public void setDoNotShowInstallMoallemApp(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SH_PREFS_IS_DO_NOT_SHOW_INSTALL_MOALLEM_APP", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isPurchasedTasmee()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".IS_PURCHASED_TASMEE", false);
		}
		else
			return false;
	}

	public void setPurchasedTasmee(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".IS_PURCHASED_TASMEE", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isAlertPrayerTimeMode()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".SH_PREFS_ALERT_PRAYER_TIME_MODE", false);
		}
		else
			return false;
	}

	public void setAlertPrayerTimeMode(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SH_PREFS_ALERT_PRAYER_TIME_MODE", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isTrainingBySpecialist()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".SH_PREFS_TRAINING_BY_SPECIALIST", false);
		}
		else
			return false;
	}

	public void setTrainingBySpecialist(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SH_PREFS_TRAINING_BY_SPECIALIST", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}
	public long getLastTimeInMillis()
	{
		if (shPrefs != null)
		{
			// Stored as a long with default 0; the key, spelled SECOUND, must stay identical in
			// the getter and setter.
			return shPrefs.getLong(".SH_PREFS_LAST_TIME_MILLI_SECOUND", 0);
		}
		else
			return 0;
	}

	public void setLastTimeInMillis(long timeInMill)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putLong(".SH_PREFS_LAST_TIME_MILLI_SECOUND", timeInMill);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	/**
	 * This setter and the two display setters after it come before their getters; each flag
	 * defaults to false and has its own key.
	 */
	public void setDisplayYoutube(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SH_PREFS_YOUTUBE_DISPLAY", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isDisplayYoutube()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".SH_PREFS_YOUTUBE_DISPLAY", false);
		}
		else
			return false;
	}

	public void setShamelApp(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SH_PREFS_SHAMEL_APP_DISPLAY", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isShamelApp()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".SH_PREFS_SHAMEL_APP_DISPLAY", false);
		}
		else
			return false;
	}

	public void setAI_MushafApp(boolean status)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		shPrefsEditor.putBoolean(".SH_PREFS_AI_MUSHAF_APP_DISPLAY", status);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}

	public boolean isAI_MushafApp()
	{
		if (shPrefs != null)
		{
			return shPrefs.getBoolean(".SH_PREFS_AI_MUSHAF_APP_DISPLAY", false);
		}
		else
			return false;
	}
	
	public int getAutoClickTimeTasmee()
	{
		if (shPrefs != null)
		{
			// Falls back to SysConstants.DEFAULT_AUTO_CLICK_TIME_TASMEE both when the key is
			// absent and with no preferences object; the key starts with "._" and does not follow
			// the ".NAME.MOALLEM" form of most keys.
			return shPrefs.getInt("._AUTO_CLICK_TIME_TASMEE", SysConstants.DEFAULT_AUTO_CLICK_TIME_TASMEE);
		}
		else
			return SysConstants.DEFAULT_AUTO_CLICK_TIME_TASMEE;
	}

	public void setAutoClickTimeTasmee(int miliseconds)
	{
		if (shPrefs == null)
			return;

		Editor shPrefsEditor = shPrefs.edit();
		if (shPrefsEditor == null)
			return;

		// Stored unchanged; no minimum or maximum is applied before getAutoClickTimeTasmee returns
		// it.
		shPrefsEditor.putInt("._AUTO_CLICK_TIME_TASMEE", miliseconds);
		shPrefsEditor.commit();
		shPrefsEditor.apply();
	}
	

}
