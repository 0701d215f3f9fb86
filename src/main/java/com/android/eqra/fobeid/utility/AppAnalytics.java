/*
 * Sends screen, event and exception reports to two analytics back ends. The Google Analytics
 * methods get a Tracker from getTracker and return without sending when it or a required string is
 * null. The Firebase methods check their arguments, get the FirebaseAnalytics instance for the
 * given context and record either a screen or a VIEW_ITEM event. No state is kept between calls,
 * and each method looks up its back end again.
 */
package com.android.eqra.fobeid.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Although declared as an Application, every method takes the Context it needs as a parameter
 * instead of using the application itself.
 */
public class AppAnalytics extends Application {

    /**
     * No tracker is created, so this always returns null
     */
    synchronized private Tracker getTracker(Context context) {
        if(context==null){
            return null;
        }

        if(GoogleAnalytics.getInstance(context)==null) {
            return null;
        }

        return null;
    }

    /**
     * The screen name is set on the tracker before sending, so the screen view hit is recorded
     * under that name.
     */
    synchronized public void sendScreenName(Context context, String strScreen) {
        Tracker mTracker = getTracker(context);

        if((mTracker== null)||(strScreen == null)){
            return;
        }

        mTracker.setScreenName(strScreen);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.e("@AppAnalytics","sendScreenName: " +strScreen);
    }

    /**
     * strScreen becomes the event category; all four arguments must be non-null or nothing is
     * sent.
     */
    synchronized public void sendAction(Context context, String strScreen, String strAction, String strLabel){
        Tracker mTracker = getTracker(context);
        if((mTracker == null)||(strScreen == null)||(strAction == null)||(strLabel ==null)){
            return;
        }
        mTracker.send(new HitBuilders.EventBuilder().setCategory(strScreen).setAction(strAction).setLabel(strLabel).build());
    }

    /**
     * Works like the four-argument form but sends no label.
     */
    synchronized public void sendAction(Context context, String strScreen, String strAction){
        Tracker mTracker = getTracker(context);
        if((mTracker == null)||(strScreen == null)||(strAction == null)){
            return;
        }
        mTracker.send(new HitBuilders.EventBuilder().setCategory(strScreen).setAction(strAction).build());
    }

    synchronized public void sendException(Context context, String method, String strLocation, boolean fatal){
        Tracker tracker = getTracker(context);

        if(tracker == null) return;

        // Packs both strings into one description between lines of asterisks; for example, method
        // load at Main gives an ExceptionLocation: Main line followed by an ExceptionMethod: load
        // line.
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription("***" + "\n"
                                +" ExceptionLocation: "+ strLocation + "\n"
                                +" ExceptionMethod: "+method
                                +"\n***")
                .setFatal(fatal)
                .build());
    }

    /**
     * Before contacting Firebase, this rejects a null activity or context and a null or blank
     * name, where blank means empty after trim.
     */
    public void sendCurrentScreen(Activity activity, Context context, String strScreen) {

        if(activity == null) {
            return;
        }

        if(context == null){
            return;
        }

        if(strScreen == null){
            return;
        }

        if(strScreen.trim().equals("")){
            return;
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The activity's simple class name is passed as the screen class alongside the given name.
        mFirebaseAnalytics.setCurrentScreen(activity,strScreen, activity.getClass().getSimpleName());

        Log.e("@AppAnalytics","sendScreenName: " +strScreen);
    }

    /**
     * Logs a VIEW_ITEM event whose action carries the category as a prefix; for example, category
     * Menu and action Open give the action "Menu >> Open".
     */
    public void sendCurrentAction(Activity activity, Context context, String strCategory, String strAction){

        if(activity == null){
            return;
        }

        if(context == null){
            return;
        }

        if(strCategory == null){
            return;
        }

        if(strAction == null){
            return;
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("category", strCategory);
        bundle.putString("action",  strCategory +" >> "+ strAction);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Adds a cvalue that chains all three strings, such as "Menu >> Open >> 2"; strValue is not
     * checked, so a null value is appended as the text null.
     */
    public void sendCurrentAction(Activity activity, Context context, String strCategory, String strAction, String strValue){

        if(activity == null){
            return;
        }

        if(context == null){
            return;
        }

        if(strCategory == null){
            return;
        }

        if(strAction == null){
            return;
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("category", strCategory);
        bundle.putString("action",  strCategory +" >> "+ strAction);
        bundle.putString("cvalue",  strCategory +" >> "+ strAction+" >> "+strValue);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
