/*
 * Supplies a shared tutorial shell: onCreate inflates the common layout, reports the screen to
 * AppAnalytics and keeps the root layout and content container. Subclasses call super.onCreate
 * first, then fill the container in their setReference.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.eqra.fobeid.utility.AppAnalytics;
import com.melvilix.android.tasmee.R;

public abstract class TutorialTemplateActivity extends AppCompatActivity {
    public CoordinatorLayout mainlayout;
    public FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only printed, so container and mainlayout can stay null
        // for subclasses that rely on them.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_tutorial_template);
            (new AppAnalytics()).sendCurrentScreen(TutorialTemplateActivity.this, getApplicationContext(), "Tutorial.Template.SCREEN");
            container = (FrameLayout)findViewById(R.id.containerTutorialBaseActivity);
            mainlayout = (CoordinatorLayout)findViewById(R.id.mainLayoutTutorialBaseActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Set references to elements from the inflated view **/
    public abstract void setReference();


}
