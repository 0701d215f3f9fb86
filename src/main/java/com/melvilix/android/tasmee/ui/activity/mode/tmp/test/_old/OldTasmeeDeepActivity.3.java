package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._old;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;

public class OldTasmeeDeepActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {

    private static Context context;
    private static Resources resources;

    private OldTasmeeDeepActivity activity;

    private int activityMoedId = 14;

    private DrawerLayout drawerLayout;
    private IndexFragment indexFragment;
    private AppCompatImageButton bookmarkBtn;

    private int cPageIndex;
    private int cSurahIndex;
    private int cJuzaaIndex;

    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;

    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    private int latestAcceptedAyahFromIndex;

    private int nextSurahIndex;
    private int nextAyahFromIndex;
    private int nextAyahToIndex;

    private int nextNSurahIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;

    private RelativeLayout mainLayoutQuranPage;
    private RelativeLayout imageTokens;

    private int selectSurahIndex;

    private ArrayList<TokenImageView> tokenImageViews;
    private TouchTokenFilter touchTokenFilter;

    private ArrayList<TokenBean> tokensList;
    private ArrayList<QuranBean> quranBeans;

    private QuranPageThread quranPageThread;

    private boolean isNextPage;
    private Bitmap quranBackground;

    private String totalFinalResult;

    private boolean isInitialRecognizer;

    public void showRedMsg(String message) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    // Styling relies on the toast's default view being a LinearLayout with the
                    // text as child 0; on any failure the toast is still shown unstyled.
                    LinearLayout linearLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) linearLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.red));
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                toast.show();
            }
        });
    }

    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout linearLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) linearLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.black));
                    linearLayout.setBackgroundColor(resources.getColor(R.color.transparent));
                    // keeps re-showing the toast with the latest result while the recognizer is running
                    Thread thread = new Thread() {
                        public void run() {
                            synchronized (activity) {
                                Looper.prepare();
                                while (activity.isInitialRecognizer) {
                                    mainLayoutQuranPage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            toast.setText(activity.totalFinalResult);
                                        }
                                    });
                                    toast.show();
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Looper.loop only runs after the loop ends and then blocks this
                                // thread while still holding the activity lock.
                                Looper.loop();
                            }
                        }
                    };
                    thread.start();
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }
        });
    }

private void drawerMenu() {
	// send analytics
    AppAnalytics appAnalytics = new AppAnalytics();
    appAnalytics.sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
    // The same button both opens and closes the index drawer on the start edge.
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
	    drawerLayout.closeDrawer(Gravity.START);
	} else {
	    drawerLayout.openDrawer(Gravity.START);
	}
}

	private void initialNavigateFragment() {
	    getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
	    indexFragment = new IndexFragment();
        // The fragment gets the mode id (14) so it can act per mode.
        indexFragment.setActivity(activity.activityMoedId, this);
	    fragmentTransaction.add(R.id.mainLayoutIndexFragment, indexFragment);
	    fragmentTransaction.commit();
	}
	
	private void updateNavigateFragmentIndex(int cPageIndex, int cSurahIndex, int cJuzaaIndex) {
	    if (indexFragment != null) {
            indexFragment.updateIndex(cPageIndex, cSurahIndex, cJuzaaIndex);
	    }
	}
	
	@Override
	public void onStopTrackingNavigatePage(int pageIndex, int suraIndex, int juzaaIndex) {
        Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + suraIndex + " juzaaIndex: " + juzaaIndex);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
		if (activity.cPageIndex == pageIndex && activity.cSurahIndex == suraIndex) {
			return;
		}
		activity.cPageIndex = pageIndex;
        activity.cSurahIndex = suraIndex;
        activity.cJuzaaIndex = juzaaIndex;

		// The ayah, token and auto ranges are zeroed so that showPage recomputes them from the new
		// page's tokens.
		activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
		
		activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;

        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
	}
	
	private void changePage(int pageId) {
        Log.e("###DEEP", "-changePage pageIndex:" + pageId);
		// A pending page load is cancelled so that a slower, older load does not overwrite the
		// newly chosen page.
		if (quranPageThread != null) {
			quranPageThread.cancel(true);
		}
		Integer.parseInt(getResources().getString(R.string.default_server_port));
		this.init_speechkit();
		quranPageThread = new QuranPageThread(context);
		// From Honeycomb onward AsyncTask.execute runs tasks one at a time, so the thread pool
		// executor is used to run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + pageId);
		} else {
			quranPageThread.execute("" + pageId);
		}
	}

    private void showPage(final int tmpPageIndex, final ArrayList<TokenBean> tokenList, final Bitmap qBgr) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // This locks the Runnable itself, not the activity, so it does not serialize
                // against the recognizer thread that locks the activity.
                synchronized (this) {
                    // All auto, next and nextN ranges are reset to 0 first, because the token loop
                    // below treats 0 as "not yet set".
                    activity.autoSurahIndex = 0;
                    activity.autoAyahFromIndex = 0;
                    activity.autoAyahToIndex = 0;
                    activity.latestAcceptedAyahFromIndex = 0;
                    activity.nextSurahIndex = 0;
                    activity.nextAyahFromIndex = 0;
                    activity.nextAyahToIndex = 0;
                    activity.nextNSurahIndex = 0;
                    activity.nextNAyahFromIndex = 0;
                    activity.nextNAyahToIndex = 0;

                    activity.tokensList = tokenList;
                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }

                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= 16) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();

                    touchTokenFilter.setTracking(false);

                    ImageProcessing util = new ImageProcessing();
                    SoundUtil soundUtil = new SoundUtil();
                    soundUtil.pageFlip(context);

                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<TokenImageView>();

                    for (int i = 0; i < tokenList.size(); i++) {
                        TokenBean row = tokenList.get(i);
                        Bitmap original = util.toImage(row.getImageData());
                        ColorizeTokens toBlack = new ColorizeTokens();
                        Bitmap bitmapBlack = toBlack.bitmapBlack(original);
                        // The search highlight matches only tokens whose ayah equals the from or
                        // to ayah exactly, and whose token index lies within cTokenFrom..cTokenTo
                        // inclusive; ayahs strictly between the two are not marked.
                        if (row.getSurahIndex() == activity.cSurahIndex && (row.getAyahIndex() == activity.cAyahFromIndex || row.getAyahIndex() == activity.cAyahToIndex) && activity.cTokenFromIndex <= row.getTokenIndex() && row.getTokenIndex() <= activity.cTokenToIndex) {
                            row.setSearchToken(true);
                        }
                        AppCompatImageView newImageView = new AppCompatImageView(activity);
                        newImageView.setTag(row.getSurahIndex() + "_" + row.getAyahIndex() + "_" + row.getTokenIndex());
                        // A page whose first token sits lower than 100 px gets its top position
                        // adjusted before the token views are laid out.
                        if (i == 0 && row.getTop() > 100) {// fix 1st top
                            fixPositionTopToken(bitmapBlack, imageTokens, activity.cPageIndex);
                        }
                        newImageView.setImageBitmap(bitmapBlack);
                        // Tokens of a page reached as "next page" start fully transparent;
                        // otherwise they are drawn at 0.99 alpha.
                        if (activity.isNextPage) {
                            newImageView.setAlpha(0.0f);
                        } else {
                            newImageView.setAlpha(0.99f);
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmapBlack.getWidth(), bitmapBlack.getHeight());
                        params.leftMargin = row.getLeft();
                        params.topMargin = row.getTop();
                        imageTokens.addView(newImageView, params);
                        // The first token of the target surah, or the first token at all when
                        // cSurahIndex is 0, seeds autoSurahIndex and the auto ayah range; once
                        // autoSurahIndex is non-zero this branch is skipped for the rest of the
                        // page.
                        if ((activity.cSurahIndex != 0 && activity.cSurahIndex == row.getSurahIndex() && activity.autoSurahIndex == 0) || (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {// update
                            // surah
                            // and
                            // ayahs
                            activity.cSurahIndex = row.getSurahIndex();
                            activity.autoSurahIndex = row.getSurahIndex();
                            activity.autoAyahFromIndex = row.getAyahIndex();
                            activity.autoAyahToIndex = row.getAyahIndex();
                        }
                        // While tokens stay in the auto surah, the "to" ayah keeps moving to the
                        // latest token, so after the loop autoAyahToIndex is the last ayah of that
                        // surah shown on this page.
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == row.getSurahIndex()) {
                            activity.autoAyahToIndex = row.getAyahIndex();
                        }
                        // The first token from a different surah after the auto one starts the
                        // "next" range; nextSurahIndex stays 0 when the page holds only one surah.
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && (autoSurahIndex != row.getSurahIndex())) {
                            nextSurahIndex = row.getSurahIndex();
                            nextAyahFromIndex = row.getAyahIndex();
                            nextAyahToIndex = row.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == row.getSurahIndex()) {
                            nextAyahToIndex = row.getAyahIndex();
                        }
                        // A third surah on the same page fills the nextN range the same way; a
                        // fourth or later surah is not tracked.
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && (autoSurahIndex != row.getSurahIndex()) && (nextSurahIndex != row.getSurahIndex()) && nextNSurahIndex == 0) {
                            nextNSurahIndex = row.getSurahIndex();
                            nextNAyahFromIndex = row.getAyahIndex();
                            nextNAyahToIndex = row.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == row.getSurahIndex()) {
                            nextNAyahToIndex = row.getAyahIndex();
                        }

                        // The last token gets a bottom adjustment when it ends above the page-size
                        // limit: top below 530 for size "570", below 710 for size "750"; other
                        // sizes are never adjusted.
                        if ((tokenList.size() - 1) == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && row.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && row.getTop() < 710))) {// fix last bottom
                            fixPositionButtomToken(bitmapBlack, imageTokens, activity.cPageIndex, row);
                        }
                        TokenImageView tokenImageView = new TokenImageView();
                        tokenImageView.setBitmap(bitmapBlack);
                        tokenImageView.setImageView(newImageView);
                        tokenImageView.setTokenBean(row);
                        activity.tokenImageViews.add(tokenImageView);
                    }
                    activity.isNextPage = false;
                    activity.quranBackground = qBgr;
                    activity.imageTokens = imageTokens;
                    activity.cPageIndex = tmpPageIndex;
                    zoomInScale();
                    // The current surah and ayah range are replaced by what the loop found, so any
                    // range set before showPage is replaced by the page's auto range.
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                    activity.selectSurahIndex = 0;
                    SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                    int bookmarkPageIndex = sharedPreferencesIO.getBookmarkPageIndex(activity.activityMoedId);
                    if (cPageIndex == bookmarkPageIndex) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }
                    // prepare juzaa and quran lists
                    if (activity.cJuzaaIndex == 0) {
                        for (JuzaaBean row : TempDataBase.getJuzaaBeans()) {
                            if (activity.cPageIndex >= row.getStartIndex() && activity.cPageIndex <= row.getEndIndex()) {
                                activity.cJuzaaIndex = Integer.parseInt(row.getJuzaaNumber() + "");
                            }
                        }
                    }
                    activity.quranBeans = new ArrayList<QuranBean>();
                    // Only rows of the shown page are kept; with an empty or null global list,
                    // quranBeans stays empty.
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean row : TempDataBase.getQuranBeans()) {
                            if (row.getPageId() == tmpPageIndex) {
                                quranBeans.add(row);
                            }
                        }
                    }
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
                    // Touch tracking was turned off at the start of the rebuild and is re-attached
                    // here to the new token views.
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    toPrint("0000.ShowPageDONE");
                    colorizeSearchToknesList();
                    resetDiffVariables();
                }
            }
        });
    }
	
}
