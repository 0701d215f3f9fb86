/*
 * Shows one image, given as a URL in the launching intent's ".EXTRA_IMAGE_URL" extra, scaled to
 * fit by Glide below a toolbar whose up arrow closes the screen; a launch without extras calls
 * finish().
 */
package com.melvilix.android.eqrabook.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.melvilix.android.eqrabook.util.SysConstants_TMP;
import com.melvilix.android.tasmee.R;

public class ShowImageActivity extends AppCompatActivity {

    /**
     * Static, so the value outlives the instance; a bundle without the key sets it to null, which
     * the isNull check keeps away from Glide.
     */
    private static String cImageUrl = "";
    private AppCompatImageView cImageView;

    private DrawerLayout MainLayout;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eqrabook_show_image);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cImageUrl = bundle.getString(".EXTRA_IMAGE_URL");
            Log.e("###", "-cImageUrl :: " + cImageUrl);
        } else {
            Log.e("###", "-bundle null");
            finish();
        }

        initialComponents();

        setActions();

    }

    private void initialComponents() {

        MainLayout = (DrawerLayout) findViewById(R.id.MainLayoutShowImage);
        // Initializing toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbarShowImage);
        // Clears the title so the toolbar shows only the up arrow.
        setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        cImageView = (AppCompatImageView) findViewById(R.id.cImageViewShowImage);
        // Load the image with Glide, showing a fallback drawable on error
        if (!SysConstants_TMP.isNull(cImageUrl)) {
            Glide.with(getApplicationContext()).load(cImageUrl).
                    fitCenter().
                    error(com.android.eqra.fobeid.R.drawable.ic_about_app).
                    into(cImageView);
        }

    }

    private void setActions() {
        // The toolbar's up arrow finishes this screen and returns to the caller.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
