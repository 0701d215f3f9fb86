/*
 * Shows a tabbed book home screen whose pager holds two pages, plus two more for admin users.
 * onCreate goes full screen, loads the layout, the default font, the API client and the current
 * user, then builds the toolbar, tabs and pager, and links tabs and pager in both directions.
 * onResume applies the saved locale to the resources first, then picks the font and sets
 * right-to-left or left-to-right layout direction to match. The toolbar's navigation arrow goes
 * back to the main activity.
 */
package com.melvilix.android.eqrabook.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.eqrabook.api.APIClient;
import com.melvilix.android.eqrabook.api.APIInterface;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.SysConstants_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.eqrabook.view.pager.BookPagerAdapter;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import com.google.android.material.tabs.TabLayout;

public class HomeActivity extends AppCompatActivity {

    private DrawerLayout mainLayout;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BookPagerAdapter adapter;

    private APIInterface apiInterface;
    private UserBean_TMP cUser;

    private Bundle bundle;

    private HomeActivity activity;
    /**
     * Static, so every instance shares it; it holds the Resources of the most recently created
     * activity.
     */
    private static Resources resources;
    /**
     * Application context set in onCreate; onResume, the font and direction checks and the
     * navigation handler all read it, so it must be set before any of them run.
     */
    private Context context;
    private Typeface mFont;

    @Override
    protected void onResume() {
        Log.e("###BOOK", "-onResume");
        // The saved locale is applied before reLoadPage so the font and direction checks below run
        // under that locale.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        reLoadPage();
        super.onResume();
    }

    private void reLoadPage(){
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont(){
        // An RTL locale picks the Arabic font, any other the English one; this replaces the Arabic
        // font set in onCreate.
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        else
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
    }

    private void reLoadUI(){
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())){
            // setLayoutDirection exists only from API 17, so on older devices the direction is
            // left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);// set Layout Direction
            }
        }
    }
    private void reLoadValues(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AppScreen().fullScreen(HomeActivity.this);
        setContentView(R.layout.activity_eqrabook_home);

        activity = HomeActivity.this;
        context = getApplicationContext();
        resources = getResources();

        bundle = getIntent().getExtras();
        // The Arabic font is used regardless of locale until onResume, which follows onCreate,
        // picks one by locale.
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        // initialComponents calls getType on this user, so it must be loaded before that call.
        cUser = TempDataBase_TMP.getUserBean();

        // Components come first because setActions adds listeners to the tab layout and pager
        // created here.
        initialComponents();
        setActions();
    }

    private void initialComponents() {
        mainLayout = findViewById(R.id.drawerLayoutBookHome);
        toolbar = findViewById(R.id.toolbarBookHome);
        setTitle(com.android.eqra.fobeid.R.string.eqrabook_mode);
        setSupportActionBar(toolbar);
        getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the main activity and then finishes this one, so it is not left on the
                // back stack.
                new GOTO().mainActivity(activity, context, 0);
                finish();
            }
        });

        //--PAGER
        tabLayout = (TabLayout) findViewById(R.id.tabLayoutBookHome);
        // Admin types get two extra tabs at the front, giving 4 tabs instead of 2 and shifting the
        // other tabs' positions by two.
        if(SysConstants_TMP.isAdmin(cUser.getType())) {
            tabLayout.addTab(tabLayout.newTab().setIcon(R.mipmap.ic_b_spam));
            tabLayout.addTab(tabLayout.newTab().setIcon(R.mipmap.ic_b_pending));
        }
        tabLayout.addTab(tabLayout.newTab().setIcon(R.mipmap.ic_b_user));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.mipmap.ic_b_public_post));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.viewPagerBookHome);
        // The adapter gets the tab count so each tab maps to one page at the same index.
        adapter = new BookPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.getCurrentItem();
        // after a short delay, move the pager to its last page
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            @Override public void run() {
                // With 4 tabs this asks for index 4; ViewPager clamps an index past the end to the
                // last page, index 3.
                viewPager.setCurrentItem(tabLayout.getTabCount());
            }
        }, 100);
    }

    private void setActions() {
        // Swiping the pager updates the selected tab, and the listener below moves the pager when
        // a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab's position is used directly as a page index, which works because the
                // adapter was built with the same count.
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }
}
