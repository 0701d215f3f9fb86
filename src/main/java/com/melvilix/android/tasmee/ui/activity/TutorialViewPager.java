/*
 * Shows a full-screen, swipeable series of tutorial images, chosen by a mode id in the launching
 * intent, with a row of dots marking the current page. onCreate sets the window flags, lets the
 * base class build the shell, reads the extras and then calls setReference. setReference inflates
 * the pager into the base container, picks the image set, attaches the adapter and builds the
 * dots. Page changes move the dot highlight and swap the next button for the finish button on the
 * last page. Finishing stores a true tutorial flag for the mode through SharedPreferencesIO, and
 * that flag then decides whether back and exit work.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.adapter.TutorialViewPagerAdapter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;

public class TutorialViewPager extends TutorialTemplateActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    protected View view;
    /**
     * Default image set, kept only when setReference does not replace it from the extras.
     */
    private int[] mImageResources = {
            R.drawable.memorize_1
    };
    private LinearLayoutCompat pager_indicator;
    /**
     * Page count taken from the adapter; it is also the length of dots and the bound for the
     * last-page check.
     */
    private int dotsCount;
    private AppCompatImageView[] dots;

    private TutorialViewPagerAdapter mAdapter;
    private ViewPager intro_images;
    private TutorialViewPager activity;
    private Context context;
    private AppCompatImageButton exitBtn,finishBtn,nextBtn;

    // Tutorial mode id: 8 reiteration, 9 recitation, 10 memorize, 11 mushaf
    private int activityMoedId = SysConstants.ACTIVITY_MEMORIZE_MODE_ID;
    private Bundle bundle;

    @Override
    public void onBackPressed() {
        // Back is ignored until the stored tutorial flag for this mode is true, which the finish
        // button sets.
        if(new SharedPreferencesIO(context).isTutorialMode(activityMoedId)){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the base onCreate calls setContentView, so
        // these steps come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        this.activity = this;
        this.context = getApplicationContext();
        bundle = getIntent().getExtras();

        (new AppAnalytics()).sendCurrentScreen(activity, context, "Tutorial.SCREEN");

        // Must run after super.onCreate, because it inflates into the container the base class
        // looked up.
        setReference();
    }

    /**
     * Set references to elements from the inflated view
     **/
    @Override
    public void setReference() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // With a non-null root, inflate attaches the layout to container and returns container
        // itself, so the lookups below search inside the container.
        view = layoutInflater.inflate(R.layout.activity_tutorial_view_pager, container);

        intro_images = (ViewPager) view.findViewById(R.id.pagerTutorialViewPager);
        exitBtn= (AppCompatImageButton)view.findViewById(R.id.exitBtnTutorialViewPager);
        nextBtn= (AppCompatImageButton)view.findViewById(R.id.nextBtnTutorialViewPager);
        finishBtn= (AppCompatImageButton)view.findViewById(R.id.finishBtnTutorialViewPager);
        pager_indicator = (LinearLayoutCompat) view.findViewById(R.id.countDotsLayoutTutorialViewPager);
        exitBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);

        // Missing extras or an unknown mode id call finish(), which only schedules closing, so the
        // rest of this method still runs with the default image set.
        if(bundle!=null){
            activityMoedId = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            if(activityMoedId==SysConstants.ACTIVITY_RECITATION_MODE_ID){
                mImageResources = SysConstants.TUTORIAL_RECITATION_MODE;
            } else  if(activityMoedId==SysConstants.ACTIVITY_REITERATION_MODE_ID){
                mImageResources = SysConstants.TUTORIAL_REITERATION_MODE;
            } else  if(activityMoedId==SysConstants.ACTIVITY_MEMORIZE_MODE_ID){
                mImageResources = SysConstants.TUTORIAL_MEMORIZE_MODE;
            } else  if(activityMoedId==SysConstants.ACTIVITY_MUSHAF_MODE_ID){
                mImageResources = SysConstants.TUTORIAL_MUSHAF_MODE;
            } else {
                finish();
            }
        } else {
            finish();
        }

        // The exit button is made visible here only when the stored flag for this mode is already
        // true.
        if(new SharedPreferencesIO(context).isTutorialMode(activityMoedId)){
            exitBtn.setVisibility(View.VISIBLE);
        }

        mAdapter = new TutorialViewPagerAdapter(this,mImageResources);
        intro_images.setAdapter(mAdapter);
        intro_images.setCurrentItem(0);
        intro_images.setOnPageChangeListener(this);
        setUiPageViewController();


    }


    private void setUiPageViewController() {
        // Builds one dot per adapter page, then marks the first dot to match the page set at
        // start.
        dotsCount = mAdapter.getCount();
        dots = new AppCompatImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new AppCompatImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_non_selected_item));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are in pixels, not dp, so the dot spacing changes with screen density.
            params.setMargins(10, 0, 10, 0);
            pager_indicator.addView(dots[i], params);
        }
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected_item));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.finishBtnTutorialViewPager:
                // Stores a true flag for this mode before closing, which later lets back and the
                // exit button close the screen.
                new SharedPreferencesIO(context).setTutorialMode(true,activityMoedId);
                finish();
                break;
            case R.id.exitBtnTutorialViewPager:
                finish();
                break;
            case R.id.nextBtnTutorialViewPager:
                // Moves one page forward; on the last page this button is hidden in favour of
                // finish.
                intro_images.setCurrentItem(intro_images.getCurrentItem() < dotsCount ? intro_images.getCurrentItem() + 1 : 0);
                break;

        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }
    @Override
    public void onPageSelected(int position) {
        // Clears every dot and then highlights the selected one, so exactly one dot stays marked.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_non_selected_item));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected_item));

        // On the last page finish replaces next; with three images, position 2 gives 3 ==
        // dotsCount.
        if ((position + 1) == dotsCount) {
            nextBtn.setVisibility(View.GONE);
            finishBtn.setVisibility(View.VISIBLE);

        } else {
            nextBtn.setVisibility(View.VISIBLE);
            finishBtn.setVisibility(View.GONE);
        }
    }
    @Override
    public void onPageScrollStateChanged(int i) {

    }


}
