/*
 * Lists the current user's pending events in a scrolling list and pulls them from the events API
 * one page at a time. onCreateView binds the list to a static event list and, when that list is
 * empty, schedules the first fetch after two seconds. The scroll listener schedules each later
 * fetch once the last item is fully visible. loadMore advances the static page index and calls
 * GetPendingEventService, whose callbacks append each page, clear isLoading and step the index
 * back when a request fails. The static list and page index outlive the view, so a rebuilt view
 * shows the events already loaded. onResume reapplies the saved locale and chooses the font to
 * match its direction.
 */
package com.melvilix.android.eqrabook.view.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.eqrabook.api.APIClient;
import com.melvilix.android.eqrabook.api.APIInterface;
import com.melvilix.android.eqrabook.api.APITranslateError;
import com.melvilix.android.eqrabook.api.response.ErrorResponse;
import com.melvilix.android.eqrabook.api.response.EventResponse;
import com.melvilix.android.eqrabook.model.EventBean_TMP;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.SysConstants_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.eqrabook.view.adapter.PostRecyclerAdapter;
import com.melvilix.android.tasmee.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// ###################################################################
public class PendingFragment extends Fragment {

    // ###################################################################
    private PendingFragment activity;
    private Bundle bundle;
    /**
     * Host activity, set in onCreateView and needed by onResume and the font and locale helpers
     * afterwards.
     */
    private Context context;
    private View view;
    /**
     * Service proxy built from APIClient's client; each page request is made through it.
     */
    private APIInterface apiInterface;
    /**
     * Static, replaced on every onCreateView, and read by the response callbacks to translate
     * server messages.
     */
    private static Resources resources;
    private Typeface mFont;
    /**
     * Static user read from TempDataBase_TMP; its id, authorization, email and username shape each
     * request.
     */
    private static UserBean_TMP cUser;
    // ###################################################################
    private RecyclerView cRecyclerView;
    /**
     * Static, so loaded events outlive this fragment instance; the list is never cleared here, so
     * every later view of this fragment reuses it whatever user is current.
     */
    private static List<EventBean_TMP> EVENTs = new ArrayList<>();
    /**
     * Recreated for each view over the shared EVENTs list; new items show only after
     * notifyDataSetChanged on it.
     */
    private PostRecyclerAdapter cAdapter;
    private static int LatestIndex = 0;
    /**
     * Visible while a request is outstanding and hidden by either callback.
     */
    private ProgressBar cProgressBar;
    /**
     * Instance flag that is true from scheduling a load until a callback runs; the scroll listener
     * starts nothing while it is set.
     */
    boolean isLoading = false;
    /**
     * Static index of the last page requested; the first load sets it to 0 and loadMore adds one
     * before the request, so page 1 comes first.
     */
    private static int cPageIndex = 1;

    // ###################################################################
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("###PENDING", "-onCreateView");
        view = inflater.inflate(R.layout.fragment_eqrabook_pending, container, false);

        activity = this;
        context = this.getActivity();
        // Kept in the static field for the callbacks, which run after this method returns.
        resources = this.getResources();
        bundle = this.getActivity().getIntent().getExtras();
        // Arabic by default; onResume's reLoadFont swaps it according to the saved locale.
        mFont = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        cUser = TempDataBase_TMP.getUserBean();
        // The list and progress bar must be found before the scroll listener is added and before a
        // request shows the progress bar.
        initialComponents();
        setActions();
        // Only an empty list triggers a fetch; a filled list from an earlier view is shown
        // directly, and paging continues from the static index.
        if (EVENTs.isEmpty()) {
            // Zeroed so the increment in loadMore requests page 1; isLoading is raised first so
            // scrolling cannot start a second load during the two-second delay.
            activity.cPageIndex = 0;
            activity.isLoading = true;
            loadMore(2000L);
        } else {
            Log.e("###PENDING", "-EVENTs:: " + EVENTs.size());
        }
        return view;
    }

    // ###################################################################
    private void initialComponents() {
        cRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewBookPending);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        cRecyclerView.setItemAnimator(new DefaultItemAnimator());
        cAdapter = new PostRecyclerAdapter(EVENTs, SysConstants_TMP.SEARCH_EVENT_TYPEs.EVENT_PENDING.toString());
        cRecyclerView.setAdapter(cAdapter);
        cProgressBar = (ProgressBar) view.findViewById(R.id.progressBarBookPending);
    }

    // ###################################################################
    private void setActions() {
        // New pages are requested only in response to scrolling, when the last loaded item is
        // completely visible.
        cRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView cRecyclerView, int newState) {
                super.onScrollStateChanged(cRecyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView cRecyclerView, int dx, int dy) {
                super.onScrolled(cRecyclerView, dx, dy);
                // Ignores calls without vertical movement, such as those RecyclerView makes after
                // layout, so only a real scroll can trigger a load.
                if (dy == 0) return;
                LinearLayoutManager LinearLayoutManager = (LinearLayoutManager) cRecyclerView
                        .getLayoutManager();
                if (activity.isLoading) return;
                if (EVENTs.isEmpty()) return;
                // Example: with 15 events a load starts when position 14 is completely visible.
                if (LinearLayoutManager != null && LinearLayoutManager
                        .findLastCompletelyVisibleItemPosition() == EVENTs.size() - 1) {
                    // Raised before scheduling so scroll events arriving during the delay do not
                    // queue more requests.
                    activity.isLoading = true;
                    Log.e("onScroll", "###PENDING--Last Completely Visible Item ");
                    loadMore(100L);
                }
            }
        });
    }

    // ###################################################################
    @Override
    public void onResume() {
        Log.e("###PENDING", "-onResume");
        // Applies the saved locale through LocaleUI before reLoadPage reads the same saved locale
        // for the font.
        LocaleUI localeUI = new LocaleUI(context);
        localeUI.UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        reLoadPage();
        super.onResume();
    }

    // ###################################################################
    private void reLoadPage() {
        // ReBuild Fonts
        reLoadFont();
        // ReBuild Values
        reLoadValues();
        // ReBuild UI
        reLoadUI();
    }

    // ###################################################################
    private void reLoadFont() {
        // RTL locales use the Arabic font asset; all others use the English one.
        boolean cBoolean = SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale());
        if (cBoolean) {
            mFont = Typeface.createFromAsset(getActivity().getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getActivity().getAssets(), SysConstants.FONT_ENGLISH);
        }
    }

    // ###################################################################
    private void reLoadValues() {
    }

    // ###################################################################
    private void reLoadUI() {
        SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale());
    }

    // ###################################################################
    private void loadMore(long cTime) {
        // The Handler runs on the calling thread, the main thread here, after cTime milliseconds;
        // the page index changes only when run executes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Incremented on the static field, so every instance sees the new value, which is
                // the page passed on.
                activity.cPageIndex++;
                GetPendingEventService(cPageIndex);
            }
        }, cTime);
    }

    // ###################################################################
    private void GetPendingEventService(int cPageIndex) {
        // Any failed check returns without a request or callback, so isLoading and the page index
        // stay as they were set before the call.
        if (cUser == null) return;
        if (!SysConstants_TMP.isEmail(cUser.getEmail())) return;
        if (!SysConstants_TMP.isUsername(cUser.getUsername())) return;
        cProgressBar.setVisibility(View.VISIBLE);
        // Requests EVENT_PENDING events with 0 right after the page number and the user's id in
        // the argument after that; the rest are null or 0.
        Call<EventResponse> mCall = apiInterface.GetEvents(
                cUser.getAuthorization(),
                SysConstants_TMP.SEARCH_EVENT_TYPEs.EVENT_PENDING.toString(),
                (cPageIndex), 0, cUser.getId(), null, 0, 0
        );
        // enqueue sends the call asynchronously; on Android Retrofit runs both callbacks on the
        // main thread, where the list and views are changed.
        mCall.enqueue(new Callback<EventResponse>() {
            @Override
            public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                Log.e("###PENDING", "--onResponse");
                // Cleared on every response so the next scroll to the end can load again.
                activity.isLoading = false;
                cProgressBar.setVisibility(View.GONE);
                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }
                // Status 200 is the only success case; every other code, other 2xx codes included,
                // goes to the error branch.
                if (response.code() == 200) {
                    EventResponse mResponse = response.body();
                    if (mResponse != null) {
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());
                        if (mResponse.getMessage() != null) {
                            String cMsg = mResponse.getMessage();
                            Log.e("@", "--cMsg:: " + cMsg);
                            cMsg = APITranslateError.getError(cMsg, resources);
                        }
                        if (mResponse.getEventBeanTMP() != null) {
                            List<EventBean_TMP> cEvent = mResponse.getEventBeanTMP();
                            // An empty page leaves the index advanced and adds nothing; with
                            // EVENTs still empty, no scroll load starts until a new view finds the
                            // list empty.
                            if (!cEvent.isEmpty()) {
                                EVENTs.addAll(cEvent);
                                Log.e("@", "--cEvent:: " + cEvent.size());
                                // Redraws all rows, with the new events at the end of the shared
                                // list.
                                cAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // Moves the index back so the next load asks for the same page; example: page
                    // 2 fails with 404, the index drops to 1, and the next loadMore requests page
                    // 2 again.
                    activity.cPageIndex--;
                    // Fallback text from translating a null message, used when the error body
                    // cannot be read or parsed.
                    String cError = APITranslateError.getError(null, resources);
                    try {
                        JsonParser parser = new JsonParser();
                        // A null error body throws NullPointerException and malformed JSON a
                        // JsonSyntaxException; both are caught below and cError keeps its
                        // fallback.
                        JsonElement mJsonElement = parser.parse(response.errorBody().string());
                        Gson cGson = new Gson();
                        ErrorResponse eResponse = cGson.fromJson(mJsonElement, ErrorResponse.class);
                        Log.e("@", "--eResponse:: " + eResponse.getStatusCode());
                        Log.e("@", "--eResponse:: " + eResponse.getMessage());
                        cError = APITranslateError.getError(eResponse.getMessage(), resources);
                    } catch (NullPointerException e) {
                        Log.e("@onResponse", "--NullPointerException:: " + e.toString());
                    } catch (JsonSyntaxException e) {
                        Log.e("@onResponse", "--JsonSyntaxException:: " + e.toString());
                    } catch (IOException e) {
                        Log.e("@onResponse", "--IOException:: " + e.toString());
                    } catch (Exception e) {
                        Log.e("@onResponse", "--Exception:: " + e.toString());
                    } finally {
                        Log.e("@onResponse", "--cError:: " + cError);
                    }
                }
            }

            @Override
            public void onFailure(Call<EventResponse> call, Throwable t) {
                Log.e("###PENDING", "--onFailure");
                // Clearing the flag lets the next scroll to the end retry; the page index is
                // stepped back, so the retry asks for the failed page again.
                activity.cPageIndex--;
                activity.isLoading = false;
                cProgressBar.setVisibility(View.GONE);
                if (call != null) {
                    Log.e("@", "--call:: " + call.toString());
                }
                if (t != null) {
                    Log.e("@", "--Throwable:: " + t.toString());
                }
                call.cancel();
            }
        });
    }
}
