package com.melvilix.android.tasmee.ui.activity.mode.deep;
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
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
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

public class TasmeeDeepSocketActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
		TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch,
		MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener,
		UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener,
		Recognizer.RecognizerListener {

					private RelativeLayout mainLayoutQuranPage;
					private static Resources resources;
					private static Context context;
					private String totalFinalResult;
					private boolean isInitialRecognizer;
					private TasmeeDeepSocketActivity activity;
					private int autoAyahFromIndex;
					private int autoAyahToIndex;
					private int autoSurahIndex;
					private AppCompatImageButton bookmarkBtn;
					private int cAyahFromIndex;
					private int cAyahToIndex;
					private int cJuzaaIndex;
					private int cPageIndex;
					private int cSurahIndex;
					private int cTokenFromIndex;
					private int cTokenToIndex;
					private RelativeLayout imageTokens;
					private boolean isNextPage;
					private int latestAcceptedAyahFromIndex;
					private int nextAyahFromIndex;
					private int nextAyahToIndex;
					private int nextNAyahFromIndex;
					private int nextNAyahToIndex;
					private int nextNSurahIndex;
					private int nextSurahIndex;
					private Bitmap quranBackground;
					private ArrayList<QuranBean> quranBeans;
					private QuranPageThread quranPageThread;
					private int selectSurahIndex;
					private ArrayList<TokenImageView> tokenImageViews;
					private ArrayList<TokenBean> tokensList;
					private TouchTokenFilter touchTokenFilter;
					private int activityMoedId = 16;

					/**
					 * Posts to the page layout so the toast is built and shown on the UI thread,
					 * whichever thread calls this.
					 */
					public void showRedMsg(final String msg) {
						mainLayoutQuranPage.post(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
								// Styling reaches into the toast's default view, whose layout
								// depends on the platform, so any failure is swallowed and the
								// toast is still shown unstyled.
								try {
									LinearLayout toastLayout = (LinearLayout) toast.getView();
									TextView toastTV = (TextView) toastLayout.getChildAt(0);
									toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											context.getResources().getDimension(R.dimen.xlarge_font_size));
									toastTV.setTextColor(resources.getColor(R.color.red));
								} catch (OutOfMemoryError | Exception e) {
								}
								toast.show();
							}
						});
					}

					/**
					 * Shows the running recognition text at the top of the screen and keeps
					 * refreshing it while the recognizer is active.
					 */
					public void showResultMsg() {
						mainLayoutQuranPage.post(new Runnable() {
							@Override
							public void run() {
								final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
								try {
									LinearLayout toastLayout = (LinearLayout) toast.getView();
									TextView toastTV = (TextView) toastLayout.getChildAt(0);
									toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											context.getResources().getDimension(R.dimen.xlarge_font_size));
									toastTV.setTextColor(resources.getColor(R.color.black));
									toastLayout.setBackgroundColor(resources.getColor(R.color.transparent));
									// Keeps re-showing the live result while the recognizer is running
									Thread thread = new Thread() {
										@Override
										public void run() {
											// Holds the activity's monitor for as long as the loop
											// runs, so other code synchronizing on the activity
											// waits until isInitialRecognizer turns false.
											synchronized (activity) {
												// Gives this background thread a Looper, which toast
												// calls made from it need.
												Looper.prepare();
												while (activity.isInitialRecognizer) {
													mainLayoutQuranPage.post(new Runnable() {
														@Override
														public void run() {
															toast.setText(activity.totalFinalResult);
														}
													});
													// Re-shows the toast about once a second, so it
													// stays visible for the whole recognition session.
													toast.show();
													try {
														Thread.sleep(1000);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
												Looper.loop();
											}
										}
									};
									thread.start();
								} catch (OutOfMemoryError | Exception e) {
								}
							}
						});
					}

					private void drawerMenu() {
						new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
						if (drawerLayout.isDrawerOpen(Gravity.START)) {
							drawerLayout.closeDrawer(Gravity.START);
						} else {
							drawerLayout.openDrawer(Gravity.START);
						}
					}

					// NAVIGATE................................................
					private IndexFragment indexFragment;
					private DrawerLayout drawerLayout;

					private void initialNavigateFragment() {
						getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						indexFragment = new IndexFragment();
						indexFragment.setActivity(activity.activityMoedId, this);
						fragmentTransaction.add(R.id.mainLayoutIndexFragment, indexFragment);
						fragmentTransaction.commit();
					}

					private void updateNavigateFragmentIndex(int pageId, int suraId, int juzaaIndex) {
						if (indexFragment != null) {
							indexFragment.updateIndex(pageId, suraId, juzaaIndex);
						}
					}

					@Override
					public void onStopTrackingNavigatePage(int tmpPageIndex, int tmpSurahIndex, int tmpJuzaaIndex) {
						Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: " + tmpPageIndex + " surahIndex: " + tmpSurahIndex + " juzaaIndex: " + tmpJuzaaIndex);
						if (drawerLayout.isDrawerOpen(Gravity.START)) {
							drawerLayout.closeDrawer(Gravity.START);
						}
						// Selecting the page and surah already shown does nothing, so the current
						// highlight is kept.
						if (activity.cPageIndex == tmpPageIndex && activity.cSurahIndex == tmpSurahIndex)
							return;
						activity.cPageIndex = tmpPageIndex;
						activity.cSurahIndex = tmpSurahIndex;
						activity.cJuzaaIndex = tmpJuzaaIndex;
						// A new page or surah drops the current ayah and token range, and the
						// automatic pointer, so showPage picks them from the new page.
						activity.cAyahFromIndex = 0;
						activity.cAyahToIndex = 0;
						activity.cTokenFromIndex = 0;
						activity.cTokenToIndex = 0;

						activity.autoSurahIndex = 0;
						activity.autoAyahFromIndex = 0;
						activity.autoAyahToIndex = 0;
						updateSharedPreferencesIOSurah(tmpPageIndex, tmpSurahIndex, tmpJuzaaIndex);
						changePage(activity.cPageIndex);
					}

					// LOAD................................................
					private void changePage(int tmpPageId) {
						Log.e("###DEEP", "-changePage pageIndex:" + tmpPageId);
						// Cancels any page load still running, so a slower earlier load cannot
						// finish later and replace the newer page.
						if (quranPageThread != null) {
							quranPageThread.cancel(true);
						}
						String serverPort = getResources().getString(R.string.default_server_port);
						Integer.parseInt(serverPort);
						quranPageThread = new QuranPageThread(context);
						// Runs on the thread pool, so page loads are not queued behind other
						// AsyncTasks on the serial executor.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"" + tmpPageId});
						} else {
							quranPageThread.execute(new String[]{"" + tmpPageId});
						}
					}

					/**
					 * Rebuilds the page on the UI thread: clears the old token views, lays out one
					 * image per token, and works out the current, next and following surah ranges
					 * on the page.
					 */
					private void showPage(final int pageId, final ArrayList<TokenBean> tmpTokens, final Bitmap background) {
						mainLayoutQuranPage.post(new Runnable() {
							@Override
							public void run() {
								synchronized (this) {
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

									activity.tokensList = tmpTokens;
									if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
										mainLayoutQuranPage.removeAllViews();
									}

									mainLayoutQuranPage.invalidate();
									mainLayoutQuranPage.refreshDrawableState();
									mainLayoutQuranPage.requestLayout();

									mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
									mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

									// setBackground only exists from API 16; older devices use the
									// deprecated setBackgroundDrawable.
									if (android.os.Build.VERSION.SDK_INT >= 16) {
										mainLayoutQuranPage.setBackground(null);
									} else {
										mainLayoutQuranPage.setBackgroundDrawable(null);
									}
									mainLayoutQuranPage.invalidate();
									touchTokenFilter.setTracking(false);
									ImageProcessing imageProcessing = new ImageProcessing();
									SoundUtil soundUtil = new SoundUtil();
									soundUtil.pageFlip(context);
									int numToken = tmpTokens.size();
									RelativeLayout.LayoutParams params = null;
									RelativeLayout imagesLayout = new RelativeLayout(activity);
									activity.tokenImageViews = new ArrayList<TokenImageView>();
									for (int t = 0; t < numToken; t++) {
										TokenBean bean = (TokenBean) tmpTokens.get(t);
										Bitmap temBitmap = imageProcessing.toImage(bean.getImageData());
										ColorizeTokens colorizeTokens = new ColorizeTokens();
										Bitmap blackBitmap = colorizeTokens.bitmapBlack(temBitmap);
										// A token is marked as a search hit only if it lies in the
										// current surah, its ayah equals the from or to ayah, and
										// its token index lies in the inclusive token range.
										if (bean.getSurahIndex() == activity.cSurahIndex && (bean.getAyahIndex() == activity.cAyahFromIndex || bean.getAyahIndex() == activity.cAyahToIndex)) {
											if (activity.cTokenFromIndex <= bean.getTokenIndex() && bean.getTokenIndex() <= activity.cTokenToIndex) {
												bean.setSearchToken(true);
											}
										}
										AppCompatImageView tmpImageView = new AppCompatImageView(activity);
										// The tag keys the view by surah, ayah and token, for
										// example "2_255_3".
										tmpImageView.setTag(bean.getSurahIndex() + "_" + bean.getAyahIndex() + "_" + bean.getTokenIndex());
										int tmpPageIndex = activity.cPageIndex;
										// If the first token starts more than 100 pixels down, the
										// top gap is filled before any token view is added.
										if (t == 0 && bean.getTop() > 100) {
											fixPositionTopToken(blackBitmap, imagesLayout, tmpPageIndex);
										}
										tmpImageView.setImageBitmap(blackBitmap);
										// On a next-page turn tokens start fully transparent;
										// otherwise they are drawn at 0.99 alpha. isNextPage is
										// cleared once the loop ends.
										if (activity.isNextPage) {
											tmpImageView.setAlpha(0f);
										} else {
											tmpImageView.setAlpha(0.99f);
										}
										params = new RelativeLayout.LayoutParams(blackBitmap.getWidth(), blackBitmap.getHeight());
										params.leftMargin = bean.getLeft();
										params.topMargin = bean.getTop();

										imagesLayout.addView(tmpImageView, params);

										//	setup auto pointer token................
										if (activity.cSurahIndex != 0 && activity.cSurahIndex == bean.getSurahIndex() && activity.autoSurahIndex == 0 || activity.cSurahIndex == 0 && activity.autoSurahIndex == 0) {
											activity.cSurahIndex = bean.getSurahIndex();
											activity.autoSurahIndex = bean.getSurahIndex();
											activity.autoAyahFromIndex = bean.getAyahIndex();
											activity.autoAyahToIndex = bean.getAyahIndex();
										}
										// Each later token of the auto surah moves the to ayah
										// forward, so the range ends at the last ayah of that
										// surah on the page.
										if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == bean.getSurahIndex()) {
											activity.autoAyahToIndex = bean.getAyahIndex();
										}
										//	setup next auto pointer token................
										if (autoSurahIndex != 0 && nextSurahIndex == 0) {
											if (autoSurahIndex != bean.getSurahIndex()) {
												nextSurahIndex = bean.getSurahIndex();
												nextAyahFromIndex = bean.getAyahIndex();
												nextAyahToIndex = bean.getAyahIndex();
											}
										}
										if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == bean.getSurahIndex()) {
											nextAyahToIndex = bean.getAyahIndex();
										}

										//	setup next[N] auto pointer token................
										if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex == 0) {
											if (autoSurahIndex != bean.getSurahIndex() && nextSurahIndex != bean.getSurahIndex()) {
												nextNSurahIndex = bean.getSurahIndex();
												nextNAyahFromIndex = bean.getAyahIndex();
												nextNAyahToIndex = bean.getAyahIndex();
											}
										}
										if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == bean.getSurahIndex()) {
											nextNAyahToIndex = bean.getAyahIndex();
										}
										// On the last token, if it ends above the page bottom (530
										// for size "570", 710 for size "750", both 40 pixels short
										// of the page size), the bottom gap is filled.
										if (tmpTokens.size() - 1 == t) {
											if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && bean.getTop() < 530 || SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && bean.getTop() < 710) {
												fixPositionButtomToken(blackBitmap, imagesLayout, activity.cPageIndex, bean);
											}
										}
										TokenImageView tokenImageView = new TokenImageView();
										tokenImageView.setBitmap(blackBitmap);
										tokenImageView.setImageView(tmpImageView);
										tokenImageView.setTokenBean(bean);
										activity.tokenImageViews.add(tokenImageView);
									}
									activity.isNextPage = false;
									activity.quranBackground = background;
									activity.imageTokens = imagesLayout;
									activity.cPageIndex = pageId;
									zoomInScale();
									// The current surah and ayah range are taken from the auto
									// pointer just found, so they always point at content on this
									// page.
									activity.cSurahIndex = activity.autoSurahIndex;
									activity.cAyahFromIndex = activity.autoAyahFromIndex;
									activity.cAyahToIndex = activity.autoAyahToIndex;
									activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
									activity.selectSurahIndex = 0;
									// The bookmark icon shows white when this page is the
									// bookmarked page for this mode, otherwise green.
									if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
										bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
									} else {
										bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
									}
									//	initial Juzaa................
									if (activity.cJuzaaIndex == 0) {
										for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
											if (activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex()) {
												activity.cJuzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
											}
										}
									}
									//	initial quran beans................
									activity.quranBeans = new ArrayList<QuranBean>();
									if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
										for (QuranBean quranBeanIn : TempDataBase.getQuranBeans()) {
											if (quranBeanIn.getPageId() == pageId) {
												quranBeans.add(quranBeanIn);
											}
										}
									}
									// Stores the resolved page, surah and juzaa before touch
									// tracking is turned on, so a saved position matches what is
									// on screen.
									updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
									touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
									toPrint("0000.ShowPageDONE");
									colorizeSearchToknesList();
									resetDiffVariables();
								}
							}
						});
					}

}
