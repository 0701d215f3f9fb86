/*
 * Persists prayer-time settings and two alert switches in the app's default SharedPreferences. The
 * alert getters and setters each touch one boolean key. getPrayerTimeModelInfo builds a fresh
 * PrayerTimeModel from six stored values, setPrayerTimeModelInfo writes those same six back, and
 * deletePrayerTimeModelInfo overwrites them with zeros. Each method returns quietly, or returns
 * its default, when the preferences or the editor are null.
 */
package com.android.eqra.fobeid.praytime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.eqra.fobeid.praytime.model.PrayerTimeModel;

public class SharedPreferencesIO_PrayerTime {

	/**
	 * The keys are the literal strings shown and live in the shared default preferences file, so
	 * renaming one makes previously saved values unreachable.
	 */
	private static final String
	
			SH_PREFS_Lat = ".SH_PREFS_Lat",
			SH_PREFS_Lng = ".SH_PREFS_Lng",
			SH_PREFS_TimeZone = ".SH_PREFS_TimeZone",
			SH_PREFS_CalcMethod = ".SH_PREFS_CalcMethod",
			SH_PREFS_AsrJuristic = ".SH_PREFS_AsrJuristic",
			SH_PREFS_TimeFormat = ".SH_PREFS_TimeFormat",
			
			SH_PREFS_ActivateAthanAlert = ".SH_PREFS_ActivateAthanAlert",
			SH_PREFS_ActivateMSGAlert = ".SH_PREFS_ActivateMSGAlert";
	
	private SharedPreferences shPrefs;
	
	public SharedPreferencesIO_PrayerTime(Context context){
		
		shPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	@SuppressWarnings("unused")
	public boolean isActivateMSGAlert(){
		
		if(shPrefs!=null){
	
			// An unset key reads as true, so message alerts start enabled, while the Athan switch
			// below starts disabled.
			return shPrefs.getBoolean(SH_PREFS_ActivateMSGAlert, true);
		}
		
		return true;
	}
	
	@SuppressWarnings("unused")
	public void setActivateMSGAlert(boolean state){
		
		if(shPrefs==null) return;
		
		SharedPreferences.Editor shPrefsEdit = shPrefs.edit();
		
		if(shPrefsEdit==null) return;
		
		shPrefsEdit.putBoolean(SH_PREFS_ActivateMSGAlert, state);
		shPrefsEdit.commit();
		shPrefsEdit.apply();
	}

	@SuppressWarnings("unused")
	public boolean isActivateAthanAlert(){
	
		if(shPrefs!=null){

			return shPrefs.getBoolean(SH_PREFS_ActivateAthanAlert, false);
		}
		
		return false;
	}
	
	@SuppressWarnings("unused")
	public void setActivateAthanAlert(boolean state){
		
		if(shPrefs==null) return;
		
		SharedPreferences.Editor shPrefsEdit = shPrefs.edit();
		
		if(shPrefsEdit==null) return;
		
		shPrefsEdit.putBoolean(SH_PREFS_ActivateAthanAlert, state);
		shPrefsEdit.commit();
		shPrefsEdit.apply();
	}

	@SuppressWarnings("unused")
	public PrayerTimeModel getPrayerTimeModelInfo(){

		PrayerTimeModel model = new PrayerTimeModel();
		
		if(shPrefs!=null){
			
			// Values are saved as float and widened to double here. An empty store gives lat, lng
			// and timezone 0, time format 0, calc method 1 and Asr juristic 0. Dhuhr minutes, the
			// high-latitude adjustment, JDate and the strings are not stored, so they stay at
			// their model defaults.
			double lat = shPrefs.getFloat(SH_PREFS_Lat, 0);
			model.setLat(lat);
			
			double lng = shPrefs.getFloat(SH_PREFS_Lng, 0);
			model.setLng(lng);
			
			double timezone = shPrefs.getFloat(SH_PREFS_TimeZone, 0);
			model.setTimeZone(timezone);
			
			int timeFormat = shPrefs.getInt(SH_PREFS_TimeFormat, 0);
			model.setTimeFormat(timeFormat);
			
			int calcMethod = shPrefs.getInt(SH_PREFS_CalcMethod, 1);
			model.setCalcMethod(calcMethod);
			
			int asrJuristic = shPrefs.getInt(SH_PREFS_AsrJuristic, 0);
			model.setAsrJuristic(asrJuristic);
		}
		
		return model;
	}
	
	@SuppressWarnings("unused")
	public void setPrayerTimeModelInfo(PrayerTimeModel model){
		
		if(shPrefs==null || model==null) return;
		
		// Saving requires both coordinates to be nonzero. For example, lat 21.4 with lng 0 saves
		// nothing, not even the method and format codes.
		if(model.getLat()!=0 && model.getLng()!=0){
			
			SharedPreferences.Editor shPrefsEdit = shPrefs.edit();
			
			if(shPrefsEdit==null) return;
			
			// The double is turned into text and parsed as a float, so it is rounded to float
			// precision of about seven significant digits.
			shPrefsEdit.putFloat(SH_PREFS_Lat, Float.parseFloat(""+model.getLat()));
			shPrefsEdit.putFloat(SH_PREFS_Lng, Float.parseFloat(""+model.getLng()));
			shPrefsEdit.putFloat(SH_PREFS_TimeZone, Float.parseFloat(""+model.getTimeZone()));
			
			shPrefsEdit.putInt(SH_PREFS_TimeFormat, model.getTimeFormat());
			shPrefsEdit.putInt(SH_PREFS_CalcMethod, model.getCalcMethod());
			shPrefsEdit.putInt(SH_PREFS_AsrJuristic, model.getAsrJuristic());
			
			shPrefsEdit.commit();
			shPrefsEdit.apply();
		}
	}
	
	@SuppressWarnings("unused")
	public void deletePrayerTimeModelInfo(){
	
		if(shPrefs==null) return;
		
		SharedPreferences.Editor shPrefsEdit = shPrefs.edit();
		
		if(shPrefsEdit==null) return;
		
		// Zeros are written rather than the keys being removed, so a later read returns calc
		// method 0, not the default 1 used for an absent key.
		shPrefsEdit.putFloat(SH_PREFS_Lat, 0);
		shPrefsEdit.putFloat(SH_PREFS_Lng, 0);
		shPrefsEdit.putFloat(SH_PREFS_TimeZone, 0);

		shPrefsEdit.putInt(SH_PREFS_TimeFormat, 0);
		shPrefsEdit.putInt(SH_PREFS_CalcMethod, 0);
		shPrefsEdit.putInt(SH_PREFS_AsrJuristic, 0);
		
		shPrefsEdit.commit();
		shPrefsEdit.apply();
	}
}
