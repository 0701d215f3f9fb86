/*
 * Shows an index screen: a vertical seek bar that picks a page number, a surah list and a juzaa
 * list, plus a button that sends the chosen position to the host activity. The three 1-based
 * fields pageIndex, surahIndex and juzaaIndex are the shared state. Seek bar drags, list taps and
 * updateIndex all write them. Background tasks then mark the matching rows in the static
 * TempDataBase lists and refresh the adapters on the UI thread. Each resume re-reads the saved
 * locale to pick the font, texts, layout direction and thumb image. onCreateView must run before
 * onResume or updateIndex can touch views, and setActivity must run before any tap reports
 * navigation.
 */
package com.android.eqra.fobeid.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.SelectorBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.ui.adapter.JuzaaAdapter;
import com.android.eqra.fobeid.ui.adapter.SurahAdapter;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.ui.seekbar.VerticalSeekBar;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.ArrayList;

/**
 * Views, adapters and tasks all read and write the three index fields below, and the background
 * tasks change them off the UI thread.
 */
public class IndexFragment extends Fragment {

    /**
     * Starts as the Arabic font in onCreateView; reLoadFont replaces it with the font for the
     * saved locale on every resume.
     */
    private Typeface mFont;
    private Bundle bundle;
    private Context context;
    private Resources resources;
    private View view;
    private int activityNumber;
    /**
     * Set by setActivity and cleared in onDetach; the surah and juzaa tap handlers and the
     * go-to-page button call it without a null check, so setActivity must come first.
     */
    private OnStopTrackingNavigatePage listener;

    private RelativeLayout mainLayout;
    private RelativeLayout seekbarLayout;

    private VerticalSeekBar seekbarPageNumber;
    private AppCompatButton goToPageBtn;
    private AppCompatTextView pageNumberLable;
    private AppCompatTextView juzaaLable;
    private AppCompatTextView surahLable;
    private ListView listViewJuzaa;
    private ListView listViewSurah;
    private LinearLayoutCompat juzaaLayout;

    private ArrayList<SelectorBean> selectorBeans;
    private SurahAdapter surahAdapter;
    private ArrayList<JuzaaBean> juzaaBeans;
    private JuzaaAdapter juzaaAdapter;

    private JuzaaThread juzaaThread;
    private ChapterThread chapterThread;

    /**
     * Refers to this fragment once onCreateView has run; while it is null, updateThumb and the
     * task callbacks return early instead of touching views.
     */
    private IndexFragment indexState;

    /**
     * 1-based page number; the seek bar progress is always pageIndex - 1, so page 1 is progress 0.
     */
    private int pageIndex = 1;
    /**
     * 1-based surah number; ChapterThread scrolls the surah list to position surahIndex - 1.
     */
    private int surahIndex = 1;
    /**
     * Recomputed by JuzaaThread from pageIndex, so it is current only after that task finishes.
     */
    private int juzaaIndex = 1;

    /**
     * preparing Fragment lifeCycle.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("###INDEX", "-onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("###INDEX", "-onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("###INDEX", "-onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        Log.e("###INDEX", "-onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Log.e("###INDEX", "-onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.e("###INDEX", "-onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        Log.e("###INDEX", "-onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.e("###INDEX", "-onPause");
        super.onPause();
    }

    /**
     * The activity must implement OnStopTrackingNavigatePage. A failed cast is rethrown with the
     * activity's name so the missing interface shows in the crash message.
     */
    public void setActivity(int activityNumber, Activity activity) {
        Log.e("###INDEX", "-setActivity");
        this.activityNumber = activityNumber;
        try {
            listener = (OnStopTrackingNavigatePage) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnStopTrackingNavigateTouch");
        }
    }

    /**********************************************
     **                                          **
     **    Update Index for updating UI          **
     **                                          **
     **********************************************/

    public void updateIndex(int pageNumber, int surahNumber, int juzaaNumber) {
        // The new indexes are stored even when the view does not exist yet, so a later reLoadUI
        // still draws the thumb at the stored page.
        this.pageIndex = pageNumber;
        this.surahIndex = surahNumber;
        this.juzaaIndex = juzaaNumber;

        Log.e("###INDEX", "-updateIndex");
        if (mainLayout == null) return;

        // Posting waits for the layout's message queue. The adapters are rebuilt first so the
        // selection tasks started by changeChapter and changeJuzaa refresh the new adapters.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingChapters();
                loadingJuzaa();
                updateThumb(indexState.pageIndex);
                changeChapter();
                changeJuzaa();
            }
        });
    }

    @Override
    public void onDetach() {
        Log.e("###INDEX", "-onDetach");
        listener = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        // The context handed to super carries the locale saved in preferences, so resources
        // resolved through it use that language.
        Context latestContext = new LocaleUI(context)
                .UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        super.onAttach(latestContext);
    }

    @Override
    public void onResume() {
        Log.e("###INDEX", "-onResume");
        // Relies on context and resources captured in onCreateView; the locale is applied again
        // here so a language changed elsewhere shows on return.
        new LocaleUI(context)
                .UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);
        // Runs before super.onResume so the texts, font and direction are updated for the current
        // locale each time the screen comes back.
        reLoadPage();
        super.onResume();
    }

    /**
     * ===================================================================================================================================
     * ---------------------------------------------   reResuming Text of Page
     * ===================================================================================================================================
     */

    private void reLoadPage() {
        // Font first, then the localized strings, then the direction-dependent layout, drawables
        // and thumb position.
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        // An RTL locale takes the Arabic font asset and every other locale takes the English one;
        // the four text views get whichever is chosen.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
        }
        goToPageBtn.setTypeface(mFont);
        pageNumberLable.setTypeface(mFont);
        juzaaLable.setTypeface(mFont);
        surahLable.setTypeface(mFont);
    }

    private void reLoadValues() {
        // Each view is null-checked on its own, so a layout without one of them still gets its
        // other texts and content descriptions.
        if (goToPageBtn != null) {
            goToPageBtn.setText(resources.getString(R.string.go_to_page));
            goToPageBtn.setContentDescription(resources.getString(R.string.go_to_page));
        }

        if (pageNumberLable != null) {
            pageNumberLable.setText(resources.getString(R.string.number_page));
            pageNumberLable.setContentDescription(resources.getString(R.string.number_page));
        }

        if (juzaaLable != null) {
            juzaaLable.setText(resources.getString(R.string.juzaa_value));
            juzaaLable.setContentDescription(resources.getString(R.string.juzaa_value));
        }

        if (surahLable != null) {
            surahLable.setText(resources.getString(R.string.name_surah));
            surahLable.setContentDescription(resources.getString(R.string.name_surah));
        }
    }

    private void reLoadUI() {
        // Exactly one of the button's two compound drawables is visible at a time: index 0 (left)
        // shows in RTL and index 2 (right) shows otherwise, through alpha 255 or 0. Both drawables
        // must exist in the layout or this throws.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            if(Build.VERSION.SDK_INT >= 17){
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            pageNumberLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            Drawable[] drawables = goToPageBtn.getCompoundDrawables();
            drawables[0].setAlpha(255);
            drawables[2].setAlpha(0);
            goToPageBtn.setCompoundDrawables(drawables[0], null, drawables[2], null);
            seekbarPageNumber.setThumb(ContextCompat.getDrawable(context, R.drawable.ic_fahres_ar_page_number));
        } else {
            if(Build.VERSION.SDK_INT >= 17){
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            pageNumberLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            Drawable[] drawables = goToPageBtn.getCompoundDrawables();
            drawables[0].setAlpha(0);
            drawables[2].setAlpha(255);
            goToPageBtn.setCompoundDrawables(drawables[0], null, drawables[2], null);
            seekbarPageNumber.setThumb(ContextCompat.getDrawable(context, R.drawable.ic_fahres_en_page_number));
        }

        // Posted so it runs after the seek bar has been measured; before layout getWidth would
        // return 0 and the margin would not move.
        seekbarPageNumber.post(new Runnable() {
            @Override
            public void run() {
                // Negative margin of width / 2.2: a width of 220 gives -100, applied as the right
                // margin in RTL and the left margin otherwise. setMargins also zeroes the other
                // three sides.
                double X = - (seekbarPageNumber.getWidth() / 2.2 );
                Log.e("###INDEX", "bitmap..mainLayout.getWidth. " + seekbarPageNumber.getWidth());
                Log.e("###INDEX", "bitmap..XX. " + X);
                if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
                    ((RelativeLayout.LayoutParams)seekbarPageNumber.getLayoutParams()).rightMargin = (int) X;
                    ((RelativeLayout.LayoutParams)seekbarPageNumber.getLayoutParams()).setMargins(0,0, (int) X,0);

                } else {
                    ((RelativeLayout.LayoutParams)seekbarPageNumber.getLayoutParams()).leftMargin = (int) X;
                    ((RelativeLayout.LayoutParams)seekbarPageNumber.getLayoutParams()).setMargins((int) X,0,0,0);
                }
                seekbarPageNumber.requestLayout();
                seekbarPageNumber.invalidate();
                // Redraws the thumb with the stored page once the new margins apply; a page of 0
                // is skipped.
                if (indexState.pageIndex != 0) updateThumb(indexState.pageIndex);
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.e("###INDEX", "-onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_index, container, false);

        indexState = this;

        // The application context is used from here on for assets, preferences, adapters and the
        // background tasks.
        context = getActivity().getApplicationContext();

        // Set Font in Index Fragment Components
        resources = context.getResources();
        mFont = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);

        // Custom Components in Index Fragment
        initialComponents();

        // Set Action and Event in Index Fragments
        setActions();

        return view;
    }

    /**********************************************
     **                                          **
     **     Custom Components for Index         **
     **                                          **
     **********************************************/

    private void initialComponents() {
        Log.e("###INDEX", "-initialComponents ...");

        // A clickable, enabled and focusable root takes taps that land on its empty areas.
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayoutIndexFragment);
        mainLayout.setClickable(true);
        mainLayout.setEnabled(true);
        mainLayout.setFocusable(true);

        goToPageBtn = (AppCompatButton) view.findViewById(R.id.goToPageBtnIndexFragment);
        pageNumberLable = (AppCompatTextView) view.findViewById(R.id.pageNumberLableIndexFragment);
        juzaaLable = (AppCompatTextView) view.findViewById(R.id.juzaaLableIndexFragment);
        surahLable = (AppCompatTextView) view.findViewById(R.id.surahLableIndexFragment);
        listViewJuzaa = (ListView) view.findViewById(R.id.juzaaListViewIndexFragment);
        listViewSurah = (ListView) view.findViewById(R.id.surahListViewIndexFragment);
        seekbarLayout = (RelativeLayout) view.findViewById(R.id.seekbarLayoutIndexFragment);
        seekbarPageNumber = (VerticalSeekBar) view.findViewById(R.id.seekbarPageNumberIndexFragment);
        seekbarPageNumber.setContentDescription(resources.getString(R.string.tts_ic_fahres_ar_page_number));

        goToPageBtn.setTypeface(mFont);
        pageNumberLable.setTypeface(mFont);
        juzaaLable.setTypeface(mFont);
        surahLable.setTypeface(mFont);
    }

    /**********************************************
     **                                          **
     **     Actions and Events for Index         **
     **                                          **
     **********************************************/

    public interface OnStopTrackingNavigatePage {
        /**
         * Receives the chosen 1-based page, surah and juzaa numbers when the user confirms a
         * position.
         */
        void onStopTrackingNavigatePage(int PageIndex, int SurahIndex, int JuzaaIndex);
    }

    private void setActions() {
        // The tapped position indexes TempDataBase.getSelectorBeans(), the same list
        // loadingChapters hands to the adapter. Tapping the surah whose page is already current
        // reports navigation at once. Any other surah only moves the thumb and selection. For
        // example, on page 50 a surah starting at 50 navigates, while one starting at 77 moves the
        // thumb to 77 and recomputes the juzaa.
        listViewSurah.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.e("###INDEX", "-setOnItemClickListener listViewSurah position: " + position);

                SelectorBean selectorBean = TempDataBase.getSelectorBeans().get(position);

                if (selectorBean.getPagesId() == pageIndex) {
                    pageIndex = selectorBean.getPagesId();
                    surahIndex = selectorBean.getSurahIndex();
                    listener.onStopTrackingNavigatePage(indexState.pageIndex, indexState.surahIndex, indexState.juzaaIndex);
                    return;
                }

                pageIndex = selectorBean.getPagesId();
                surahIndex = selectorBean.getSurahIndex();
                updateThumb(indexState.pageIndex);
                changeChapter();
                changeJuzaa();
            }
        });

        // Same two-tap pattern keyed on the juzaa's start page. A juzaa row has no surah number,
        // so changeAndFindChapter looks the surah up from the new page.
        listViewJuzaa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.e("###INDEX", "-setOnItemClickListener listViewJuzaa position: " + position);

                JuzaaBean juzaaBean = TempDataBase.getJuzaaBeans().get(position);

                if (juzaaBean.getStartIndex() == pageIndex) {
                    pageIndex = juzaaBean.getStartIndex();
                    listener.onStopTrackingNavigatePage(indexState.pageIndex, indexState.surahIndex, indexState.juzaaIndex);
                    return;
                }

                pageIndex = juzaaBean.getStartIndex();
                updateThumb(indexState.pageIndex);
                changeAndFindChapter();
                changeJuzaa();
            }
        });

        seekbarPageNumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is 0-based. The equality check makes the setProgress call inside
                // updateThumb, which triggers this callback with the same page, return without
                // drawing the thumb again.
                int progressValue = progress + 1;
                if(pageIndex == progressValue) return;
                Log.e("###INDEX", "onProgressChanged ... " + progressValue + "  fromUser:" + fromUser);
                indexState.pageIndex = progressValue;
                updateThumb(indexState.pageIndex);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("###INDEX", "onStartTrackingTouch ... " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The surah and juzaa lists are recomputed only when the drag ends, not on each
                // progress step.
                updateThumb(indexState.pageIndex);
                changeAndFindChapter();
                changeJuzaa();
                Log.e("###INDEX", "onStopTrackingTouch ... " + seekBar.getProgress());
            }
        });

        goToPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("###INDEX", "goToPageBtn ...setOnClickListener " + indexState.pageIndex + " " + indexState.surahIndex + " " + indexState.juzaaIndex);
                // Sends the state as it stands. juzaaIndex may still lag behind pageIndex while a
                // JuzaaThread is running.
                listener.onStopTrackingNavigatePage(indexState.pageIndex, indexState.surahIndex, indexState.juzaaIndex);
            }
        });

    }

    /**********************************************
     **                                          **
     ** Custom Seekbar Control the Page Number   **
     **                                          **
     **********************************************/

    private void updateThumb(final int progress) {

        // Returns when the fragment has no view or is no longer attached. Otherwise the thumb is
        // drawn on the UI thread, since it updates the seek bar.
        if (indexState==null||indexState.getActivity()==null) return;
        indexState.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.e("###INDEX", "updateThumb... " + progress);
                // The RTL locale takes the Arabic thumb image and the others take the English one,
                // matching the choice reLoadUI makes.
                int pageNumberDrawableInRtl = R.drawable.ic_fahres_ar_page_number;
                if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
                    pageNumberDrawableInRtl = R.drawable.ic_fahres_ar_page_number;
                } else {
                    pageNumberDrawableInRtl = R.drawable.ic_fahres_en_page_number;
                }

                // The decoded resource is copied into a mutable ARGB_8888 bitmap because a Canvas
                // can only draw into a mutable bitmap.
                Bitmap seekbarThumb = BitmapFactory.decodeResource(resources, pageNumberDrawableInRtl).copy(Bitmap.Config.ARGB_8888, true);

                Log.e("###INDEX", "bitmap..getWidth. " + seekbarThumb.getWidth());
                Log.e("###INDEX", "bitmap..getHeight. " + seekbarThumb.getHeight());
                // The text size is computed by AppScreen for the three-character sample "000"
                // against the thumb width.
                int fontSizeSeekbar = new AppScreen().determineMaxTextSize("000", seekbarThumb.getWidth());
                Paint p = new Paint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.WHITE);
                p.setTextSize(fontSizeSeekbar);
                p.setTextAlign(Paint.Align.CENTER);
                p.setFakeBoldText(true);
                p.setStrokeWidth(seekbarThumb.getWidth());
                // The thumb is still drawn in the default typeface when the English font asset
                // fails to load.
                try {
                    Typeface tf = Typeface.create(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH), Typeface.BOLD);
                    p.setTypeface(tf);
                } catch (RuntimeException e) {
                    // keep the default typeface if the font asset can't be loaded
                }
                Canvas c = new Canvas(seekbarThumb);
                c.save();
                // With a -90 degree rotation, a drawing point (x, y) lands at bitmap point (y,
                // -x). Negative x values therefore fall inside the bitmap, and the text runs
                // vertically.
                c.rotate(-90, 0, 0);

                if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
                    // In RTL the text is centred at bitmap y = height / 1.2 and otherwise at
                    // height / 5, with integer division. For a 60x120 thumb that gives y = 100 or
                    // y = 24, and x = 42 in both cases. The spaces pad the number on each side.
                    c.drawText(" " + progress + " ", -(float) (seekbarThumb.getHeight() / 1.2), (float) (seekbarThumb.getWidth() / 1.4), p);
                } else {
                    c.drawText(" " + progress + " ", -(float) (seekbarThumb.getHeight() / 5), (float) (seekbarThumb.getWidth() / 1.4), p);
                }
                c.restore();
                Drawable drawable = new BitmapDrawable(resources, seekbarThumb);
                drawable.setBounds(new Rect(0, 0, 0, 0));
                seekbarPageNumber.setThumb(drawable);
                // Converts back to 0-based progress. The onProgressChanged this fires returns
                // early because the page already matches.
                seekbarPageNumber.setProgress(progress - 1);

            }
        });
    }


    /**********************************************
     **                                          **
     **      Loading Surah Page in Index         **
     **                                          **
     **********************************************/

    private void setChaptersAdapter(final SurahAdapter surahAdapter) {
        // Posting to the list keeps setAdapter on its UI queue; a null adapter clears the list.
        if ( listViewSurah == null) return;
        listViewSurah.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    listViewSurah.setAdapter(surahAdapter);
                }
            }
        });
    }

    private SurahAdapter getChaptersAdapter(ArrayList<SelectorBean> selectorBeans) {
        return new SurahAdapter(context, resources, R.layout.adapter_list_surah, selectorBeans);
    }

    private void loadingChapters() {
        Log.e("###INDEX", "loadingChapters...");

        // The clearing post and the new-adapter post go to the same queue, so they run in that
        // order.
        setChaptersAdapter(null);
        selectorBeans = TempDataBase.getSelectorBeans();
        if(selectorBeans != null) selectorBeans.size();

        if (selectorBeans != null && selectorBeans.size() > 0) {
            Log.e("###INDEX", "-selectorBeans Size: " + selectorBeans.size());
            surahAdapter = getChaptersAdapter(selectorBeans);
            setChaptersAdapter(surahAdapter);
            surahAdapter.notifyDataSetChanged();
        } else {
            Log.e("###INDEX", "-selectorBeans ERROR");
        }
    }

    /**
     * Any running ChapterThread is cancelled so a cancelled task skips onPostExecute, which is how
     * AsyncTask handles cancel. The newest task then does the scroll.
     */
    private void changeChapter() {
        if(chapterThread != null) chapterThread.cancel(true);
        chapterThread = new ChapterThread(context);
        if (Build.VERSION.SDK_INT >= 11) {
            // THREAD_POOL_EXECUTOR lets this task and JuzaaThread run in parallel instead of
            // waiting in a shared serial queue.
            chapterThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            chapterThread.execute();
        }
    }

    /**
     * Scans the full surah list for beans whose page equals pageIndex. When several match, the
     * last one in list order sets surahIndex. When none match, surahIndex keeps its old value.
     */
    private void changeAndFindChapter() {
        if(chapterThread != null) chapterThread.cancel(true);
        for (SelectorBean selectorBean : TempDataBase.getFullSelectorBeans()) {
            if(selectorBean.getPagesId() == pageIndex) surahIndex = selectorBean.getSurahIndex();
        }
        chapterThread = new ChapterThread(context);
        if (Build.VERSION.SDK_INT >= 11) {
            chapterThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            chapterThread.execute();
        }
    }

    /**
     * ====================================================================
     * -----------------------  AsyncTask ChapterThread --------------------
     * ====================================================================
     */
    private class ChapterThread extends AsyncTask<Void, Void, String> {

        private final Context mContext;

        /**
         * Receives the application context; the work below reads only the fragment's fields.
         */
        public ChapterThread(Context context) {
            this.mContext = context;
        }

        /** AsyncTask lifeCycle  */
        @Override
        public void onPreExecute() {
            Log.e("###INDEX", "-- onPreExecute ChapterThread");
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            Log.e("###INDEX", "-- doInBackground ChapterThread Update Chapter Data");
            // Marks exactly the beans whose surah number equals surahIndex and clears all others,
            // changing the same objects the adapter shows.
            selectorBeans = TempDataBase.getSelectorBeans();
            if (selectorBeans != null && selectorBeans.size() > 0) {
                for (SelectorBean selectorBean : selectorBeans) {
                    if (selectorBean.getSurahIndex() == surahIndex) selectorBean.setSelected(true);
                    else selectorBean.setSelected(false);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String msg) {
            Log.e("###INDEX", "-- onPostExecute ChapterThread Update Chapter UI");
            // Skipped when the fragment is no longer attached, since there is then no activity to
            // run on.
            if (indexState==null||indexState.getActivity()==null) return;
            indexState.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (surahAdapter != null) {
                        surahAdapter.notifyDataSetChanged();
                        listViewSurah.setFastScrollEnabled(true);
                        // Treats list position as surahIndex - 1, so surah 1 is row 0.
                        listViewSurah.smoothScrollToPosition(surahIndex - 1);
                    }
                }
            });
        }
    }


    /**********************************************
     **                                          **
     **       Loading Juzaa Page in Index        **
     **                                          **
     **********************************************/

    private void setJuzaaAdapter(final JuzaaAdapter juzaaAdapter) {
        // Same posting pattern as setChaptersAdapter, applied to the juzaa list.
        if ( listViewJuzaa == null) return;
        listViewJuzaa.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    listViewJuzaa.setAdapter(juzaaAdapter);
                }
            }
        });
    }

    private JuzaaAdapter getJuzaaAdapter(ArrayList<JuzaaBean> juzaaBeans) {
        return new JuzaaAdapter(context, resources, R.layout.adapter_list_juzaa, juzaaBeans);
    }

    private void loadingJuzaa() {
        Log.e("###INDEX", "loadingJuzaa...");

        // Clears first, then sets the new adapter; both posts run in order on the list's queue.
        setJuzaaAdapter(null);
        juzaaBeans = TempDataBase.getJuzaaBeans();
        if (juzaaBeans != null) juzaaBeans.size();

        if (juzaaBeans != null && juzaaBeans.size() > 0) {
            Log.e("###INDEX", "-juzaaBeans Size: " + juzaaBeans.size());
            juzaaAdapter = getJuzaaAdapter(juzaaBeans);
            setJuzaaAdapter(juzaaAdapter);
            juzaaAdapter.notifyDataSetChanged();
        } else {
            Log.e("###INDEX", "-juzaaBeans ERROR");
        }
    }

    /**
     * Cancels any earlier JuzaaThread before starting a new one, so only the newest finishes and
     * scrolls.
     */
    private void changeJuzaa() {
        if(juzaaThread != null) juzaaThread.cancel(true);
        juzaaThread = new IndexFragment.JuzaaThread(context);
        if (Build.VERSION.SDK_INT >= 11) {
            juzaaThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            juzaaThread.execute();
        }
    }

    /**
     * ====================================================================
     * -----------------------  AsyncTask JuzaaThread --------------------
     * ====================================================================
     */
    private class JuzaaThread extends AsyncTask<Void, Void, String> {

        private final Context mContext;

        /**
         * Receives the application context; the work below reads only the fragment's fields.
         */
        public JuzaaThread(Context context) {
            this.mContext = context;
        }

        /** AsyncTask lifeCycle  */
        @Override
        public void onPreExecute() {
            Log.e("###INDEX", "-- onPreExecute JuzaaThread");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.e("###INDEX", "-- doInBackground JuzaaThread Update Juzaa Data");
            // Marks each juzaa whose inclusive page range holds pageIndex and clears the rest.
            // Page 25 falls inside a range of 22 to 41, for example. If ranges overlap, every
            // match is marked but the last one sets juzaaIndex.
            juzaaBeans = TempDataBase.getJuzaaBeans();
            if (juzaaBeans != null && juzaaBeans.size() > 0) {
                for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
                    juzaaBean.setSelected(false);
                    if(pageIndex >= juzaaBean.getStartIndex()
                            && pageIndex <= juzaaBean.getEndIndex()) {
                        juzaaBean.setSelected(true);
                        // The number is turned into text and parsed back; a non-numeric value
                        // throws NumberFormatException on the background thread.
                        juzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String msg) {
            Log.e("###INDEX", "-- onPostExecute JuzaaThread Update Juzaa UI");
            // Skipped when the fragment is no longer attached.
            if (indexState==null||indexState.getActivity()==null) return;
            indexState.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (juzaaAdapter != null) {
                        juzaaAdapter.notifyDataSetChanged();
                        listViewSurah.setFastScrollEnabled(true);
                        // Treats list position as juzaaIndex - 1, so juzaa 1 is row 0.
                        listViewJuzaa.smoothScrollToPosition(indexState.juzaaIndex - 1);
                    }
                }
            });
        }
    }
}
