/*
 * Mutable holder for one prayer-time entry. It holds integer setting codes (calculation method,
 * Asr juristic, Dhuhr minutes, high-latitude adjustment and time format), a location as latitude,
 * longitude and time zone, a JDate value, and the display strings for a time and its English and
 * Arabic names. Nothing is validated, and each field stays at 0 or null until its setter runs.
 * SharedPreferencesIO_PrayerTime fills and saves six of these fields, and
 * PrayerTimeRecyclerAdapter reads the names and the time text for each row.
 */
package com.android.eqra.fobeid.praytime.model;

public class PrayerTimeModel {

	/**
	 * The setting codes are stored exactly as given, so any int is accepted and callers must keep
	 * the values meaningful.
	 */
	private int calcMethod;
	private int asrJuristic;
	private int dhuhrMinutes;
	private int adjustHighLats;
	private int timeFormat;

	/**
	 * These are kept as double here, but the preferences store narrows lat, lng and timeZone to
	 * float, so a value read back can differ from the one set in its low digits.
	 */
	private double lat;
	private double lng;
	private double timeZone;
	
	private double JDate;
	
	private String PrayerTime;
	private String NamesEn;
	private String NamesAr;
	
	public int getCalcMethod() {
		return calcMethod;
	}
	public int getAsrJuristic() {
		return asrJuristic;
	}
	public int getDhuhrMinutes() {
		return dhuhrMinutes;
	}
	public int getAdjustHighLats() {
		return adjustHighLats;
	}
	public int getTimeFormat() {
		return timeFormat;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
	public double getTimeZone() {
		return timeZone;
	}
	public double getJDate() {
		return JDate;
	}
	public String getPrayerTime() {
		return PrayerTime;
	}
	public String getNamesEn() {
		return NamesEn;
	}
	public String getNamesAr() {
		return NamesAr;
	}
	
	public void setCalcMethod(int calcMethod) {
		this.calcMethod = calcMethod;
	}
	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}
	public void setDhuhrMinutes(int dhuhrMinutes) {
		this.dhuhrMinutes = dhuhrMinutes;
	}
	public void setAdjustHighLats(int adjustHighLats) {
		this.adjustHighLats = adjustHighLats;
	}
	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public void setTimeZone(double timeZone) {
		this.timeZone = timeZone;
	}
	public void setJDate(double jDate) {
		JDate = jDate;
	}
	public void setPrayerTime(String prayerTime) {
		PrayerTime = prayerTime;
	}
	public void setNamesEn(String namesEn) {
		NamesEn = namesEn;
	}
	public void setNamesAr(String namesAr) {
		NamesAr = namesAr;
	}

	/**
	 * A null string field is printed as the text null by the concatenation, so this never throws
	 * on a freshly created model.
	 */
	@Override
	public String toString() {
		return "PrayerTimeModel [calcMethod=" + calcMethod + ", asrJuristic="
				+ asrJuristic + ", dhuhrMinutes=" + dhuhrMinutes
				+ ", adjustHighLats=" + adjustHighLats + ", timeFormat="
				+ timeFormat + ", lat=" + lat + ", lng=" + lng + ", timeZone="
				+ timeZone + ", JDate=" + JDate + ", PrayerTime=" + PrayerTime
				+ ", NamesEn=" + NamesEn + ", NamesAr=" + NamesAr + "]";
	}
}
