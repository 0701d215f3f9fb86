/*
 * Shows a paged list of spamming-type events in a RecyclerView and fetches one more page from the
 * events API each time the user scrolls to the bottom. The event list, page counter, current user
 * and resources are static, so they outlive a single fragment instance. A recreated fragment
 * reuses the list it already has and only starts fetching when that list is empty. Loading is
 * gated by isLoading, which is set before each delayed loadMore and cleared in either Retrofit
 * callback. A failed page rolls the counter back so the next bottom scroll asks for the same page
 * again.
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

public class SpammingFragment extends Fragment {

    /**
     * Static so loaded events survive the fragment being destroyed and recreated. The adapter is
     * built over this same list object, so appending here and calling notifyDataSetChanged is how
     * new rows appear.
     */
    private static List<EventBean_TMP> EVENTs = new ArrayList<>();
    private static int LatestIndex = 0;
    /**
     * Number of the last page requested. loadMore increments it before each request, and a failure
     * sets it to one less than the page that failed.
     */
    private static int cPageIndex = 1;
    private static UserBean_TMP cUser;
    /**
     * Points to this fragment itself and is used to reach isLoading from the anonymous listener
     * and callbacks.
     */
    private SpammingFragment activity;
    private Context context;
    private View view;
    private Bundle bundle;
    private APIInterface apiInterface;
    /**
     * Static so the Retrofit callbacks can pass it to APITranslateError when turning server
     * messages into text.
     */
    private static Resources resources;
    private Typeface mFont;
    private ProgressBar cProgressBar;
    private RecyclerView cRecyclerView;
    private PostRecyclerAdapter cAdapter;
    /**
     * True while a page request is scheduled or in flight. While it is true, scrolling does not
     * start another load; a callback clears it.
     */
    boolean isLoading = false;
    public SpammingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater cFragmentInflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Log.e("###SPAMMING", "-onCreateView");
        view = cFragmentInflater.inflate(
                R.layout.fragment_eqrabook_spamming,
                container,
                false);

        activity = this;
        context = getActivity();
        resources = getResources();
        bundle = getActivity().getIntent().getExtras();
        mFont = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        // Read again on each view creation. GetSpammingEventService sends nothing if this is null
        // or if its email or username fails validation.
        cUser = TempDataBase_TMP.getUserBean();

        initialComponents();
        setActions();

        // Only an empty list starts a load. The counter is reset to 0 so that the delayed loadMore
        // raises it to page 1; a non-empty list from an earlier instance is shown as it is.
        if(EVENTs.isEmpty()){
            activity.isLoading = true;
            cPageIndex = 0;
            loadMore(2000);
        }else {
            Log.e("###SPAMMING", "-EVENTs:: "+EVENTs.size());
        }

        return view;
    }
    private void initialComponents() {

        cRecyclerView = (RecyclerView) this.view.findViewById(R.id.recyclerViewBookSpamming);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        cRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the static list itself together with the spamming type name, so
        // later additions to EVENTs reach it directly.
        cAdapter = new PostRecyclerAdapter(EVENTs, SysConstants_TMP.SEARCH_EVENT_TYPEs.EVENT_SPAMMING.toString());
        cRecyclerView.setAdapter(cAdapter);
        cProgressBar =  (ProgressBar) this.view.findViewById(R.id.progressBarBookSpamming);
    }
    private void setActions() {
        cRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Callbacks with no vertical movement are ignored.
                if(dy == 0)return;

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if(activity.isLoading)return;
                if(EVENTs.isEmpty())return;

                // The bottom counts as reached when the last fully visible position equals the
                // last index. For example, with 20 events, position 19 becoming fully visible
                // requests page cPageIndex + 1.
                if( layoutManager != null &&
                        layoutManager.findLastCompletelyVisibleItemPosition() == EVENTs.size()-1){ //bottom

                    activity.isLoading = true;
                    Log.e("onScroll", "###SPAMMING--Last Completely Visible Item ");
                    loadMore(100);
                }
            }
        });
    }
    @Override
    public void onResume() {

        Log.e("###SPAMMING", "-onResume");

        // Applies the locale saved in preferences to the resources before reloading, so the UI
        // follows the stored language choice.
        LocaleUI clocaleUI = new LocaleUI(this.context);
        clocaleUI.UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());

        reLoadPage();

        super.onResume();
    }
    private void reLoadPage() {

        reLoadFont();
        reLoadValues();
        reLoadUI();
    }
    private void reLoadValues() {


    }
    private void reLoadFont() {

        // Right-to-left locales get the Arabic font asset and all other locales get the English
        // one.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(getActivity().getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getActivity().getAssets(), SysConstants.FONT_ENGLISH);
        }
    }
    private void reLoadUI() {

        boolean isRTL = SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale());
    }
    /**
     * Posts the page request after cTimeInterval ms on a Handler bound to the calling thread's
     * looper: 2000 for the first load and 100 for a scroll load. The static counter is raised when
     * the runnable runs, not when it is posted.
     */
    private void loadMore(long cTimeInterval) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cPageIndex++;
                GetSpammingEventService(cPageIndex);
            }
        }, cTimeInterval);
    }
    /**
     * This parameter shadows the static counter. It holds the page being requested, and the
     * callbacks use it to roll the counter back.
     */
    private void GetSpammingEventService(int cPageIndex) {

        // Without a user whose email and username both pass validation, no request is made and the
        // progress bar stays hidden.
        if(cUser == null) return;
        if(!SysConstants_TMP.isEmail(cUser.getEmail()))return;
        if(!SysConstants_TMP.isUsername(cUser.getUsername()))return;

        cProgressBar.setVisibility(View.VISIBLE);

        // Asks for page cPageIndex of spamming events for this user's id and sends the user's
        // authorization value; the remaining zero and null arguments are passed unchanged.
        Call<EventResponse> callable = apiInterface.GetEvents(
                cUser.getAuthorization(),
                SysConstants_TMP.SEARCH_EVENT_TYPEs.EVENT_SPAMMING.toString(),
                cPageIndex,
                0,
                cUser.getId(),
                null,
                0,
                0);
        callable.enqueue(new Callback<EventResponse>() {
            @Override
            public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {

                Log.e("###SPAMMING", "--onResponse");
                // The flag is cleared first so that the next scroll can load even when this
                // response carries no events.
                activity.isLoading = false;
                cProgressBar.setVisibility(View.GONE);
                String cError = "";
                if(response != null) {

                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }

                // Only HTTP 200 is treated as data. Any other code, including another 2xx, goes to
                // the error branch.
                if (response.code() == 200) {
                    final EventResponse mResponse = response.body();
                    if (mResponse != null) {
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());

                        if (mResponse.getMessage() != null) {
                            String cMsg = mResponse.getMessage();
                            Log.e("@", "--cMsg:: " + cMsg);
                            // A message in the body is translated into cError, which is cleared
                            // again below if the page brings events.
                            cError = APITranslateError.getError(cMsg, resources);
                        }

                        if (mResponse.getEventBeanTMP() != null) {
                            List<EventBean_TMP> cEvent = mResponse.getEventBeanTMP();

                            // An empty page adds nothing and leaves the counter advanced, so the
                            // next bottom scroll asks for the following page.
                            if (!cEvent.isEmpty()) {

                                EVENTs.addAll(cEvent);
                                Log.e("@", "--cEvent:: " + cEvent.size());
                                cError = "";

                                cAdapter.notifyDataSetChanged();

                            }

                        }
                    }

                } else {

                    // Rolls the static counter back so the next loadMore asks for this same page.
                    // For example, a failed page 3 leaves the counter at 2, and the next increment
                    // requests 3 again.
                    SpammingFragment.cPageIndex = cPageIndex - 1;
                    // Starts with the generic message. It is replaced by the server's translated
                    // message only if the error body parses as JSON into an ErrorResponse; any
                    // read or parse failure is caught and the generic text stays.
                    cError = APITranslateError.getError(null, resources);
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement mJson = parser.parse(response.errorBody().string());
                        Gson mGson = new Gson();
                        ErrorResponse mError = mGson.fromJson(mJson, ErrorResponse.class);
                        Log.e("@", "--eResponse:: " + mError.getStatusCode());
                        Log.e("@", "--eResponse:: " + mError.getMessage());

                        cError = APITranslateError.getError(mError.getMessage(), resources);
                    } catch (NullPointerException e0) {
                        Log.e("@onResponse", "--NullPointerException:: " + e0.toString());
                    } catch (JsonSyntaxException e4) {
                        Log.e("@onResponse", "--JsonSyntaxException:: " + e4.toString());
                    } catch (IOException e1) {
                        Log.e("@onResponse", "--IOException:: " + e1.toString());
                    } catch (Exception e2) {
                        Log.e("@onResponse", "--Exception:: " + e2.toString());
                    } finally {
                        Log.e("@onResponse", "--cError:: " + cError);
                    }
                }
            }
            @Override
            public void onFailure(Call<EventResponse> call, Throwable t) {
                Log.e("###SPAMMING", "--onFailure");
                // A network or conversion failure gets the same page rollback as a non-200
                // response, and the loading flag and progress bar are reset.
                SpammingFragment.cPageIndex = cPageIndex - 1;
                activity.isLoading = false;
                cProgressBar.setVisibility(View.GONE);
                if(call != null){
                    Log.e("@", "--call:: "+call.toString());

                }
                if(t != null){
                    Log.e("@", "--Throwable:: "+t.toString());
                }
                call.cancel();
            }
        });
    }

}
