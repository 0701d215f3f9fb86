/*
 * Shows the public post feed in a RecyclerView and a composer for a new post with an optional
 * image or video. The feed loads in pages: onCreateView or the scroll listener sets isLoading and
 * calls loadMore, which waits briefly, bumps the static cPageIndex, requests that page through
 * Retrofit and appends the results to the static EVENTs list behind the adapter. Picking media
 * goes through a permission check, a chooser dialog and onActivityResult, which copies the file
 * into the app folder and records its random ID and local path in static fields. Sending locks the
 * text box, queues the S3 uploads, which set the public URLs straight away, and then posts the
 * text and URLs. The returned event goes to the top of the feed and setZeroData clears the draft.
 * The S3 client and transfer helper are built in onCreateView, in that order, before any upload
 * can run.
 */
package com.melvilix.android.eqrabook.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.SysConstants;
import com.bumptech.glide.Glide;
import com.melvilix.android.eqrabook.api.APIClient;
import com.melvilix.android.eqrabook.api.APIInterface;
import com.melvilix.android.eqrabook.api.APITranslateError;
import com.melvilix.android.eqrabook.api.response.ErrorResponse;
import com.melvilix.android.eqrabook.api.response.EventResponse;
import com.melvilix.android.eqrabook.model.EventBean_TMP;
import com.melvilix.android.eqrabook.model.IdeaBean_TMP;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.PermissionUtils_TMP;
import com.melvilix.android.eqrabook.util.SysConstants_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.eqrabook.view.adapter.PostRecyclerAdapter;
import com.melvilix.android.tasmee.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublicFragment extends Fragment {

    private Bundle bundle;
    private View view;
    private Context context;
    /**
     * Holds this fragment. It is set in onCreateView, and the anonymous listeners and Retrofit
     * callbacks reach the views, fields and isLoading through it.
     */
    private PublicFragment activity;
    private Typeface mFont;
    /**
     * Static so the Retrofit callbacks can translate error messages. It is reassigned on every
     * onCreateView.
     */
    private static Resources resources;
    /**
     * Feed items shared by every instance and kept when the view is rebuilt. onCreateView only
     * fetches when it is empty, and AddPostEventService replaces it with a new list that starts
     * with the fresh post.
     */
    private static List<EventBean_TMP> EVENTs = new ArrayList<>();
    private static int LatestIndex = 0;
    /**
     * Last page number requested. loadMore increments it before the call, and a failed or non-200
     * response steps it back, so the next scroll asks for the same page again.
     */
    private static int cPageIndex = 1;
    /**
     * Set when a page load is scheduled and cleared when its response or failure arrives. The
     * scroll listener returns early while it is set, so scrolling starts no second page request
     * while one is pending.
     */
    boolean isLoading = false;
    private RecyclerView cRecyclerView;
    private ProgressBar cProgressBar;
    private PostRecyclerAdapter cAdapter;

    /**
     * User whose authorization header goes with every request, read from TempDataBase_TMP in
     * onCreateView. Each request method returns early when it is null or fails the email or
     * username check.
     */
    private static UserBean_TMP cUser;
    private APIInterface apiInterface;

    private AppCompatImageView userIcon;
    private AppCompatImageView AddImgBtn;
    private AppCompatImageView AddVideoBtn;
    private AppCompatEditText ContentEdit;
    private RelativeLayout ImageLayout;
    private AppCompatImageView ImageView;
    private FloatingActionButton ImageDelete;
    private RelativeLayout VideoLayout;
    private VideoView VideoView;
    private FloatingActionButton VideoDelete;
    /**
     * The draft fields below are static; onCreateView drops any image or video selection left
     * from an earlier view.
     */
    private static String cContent;
    /**
     * Absolute path of the copied attachment in the app folder. saveImage or
     * saveVideoToInternalStorage sets it before the file is written, so it can name a file that
     * was never created.
     */
    private static String cImageLocal;
    private static String cVideoLocal;
    private static String cAudioLocal;
    /**
     * Random ID that names both the local file and the S3 key (ID plus .jpg or .mp4). An empty ID
     * makes the matching upload method return without queuing anything.
     */
    private static String cImageID;
    private static String cVideoID;
    private static String cAudioID;
    /**
     * Public address built by the upload methods as soon as a transfer is queued.
     * AddPostEventService sends it only when the matching ID and local path are also set.
     */
    private static String cImageURLs;
    private static String cVideoURLs;
    private static String cAudioURLs;

    /**
     * Cognito identity pool from which the caching provider gets the credentials the S3 client
     * signs uploads with.
     */
    private static final String AWS_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
    /**
     * Each bucket name is used both as the upload target and inside the stored public URL, so
     * changing one changes where new links point.
     */
    private static final String AWS_IMAGE_BUCKET = "eqrabook-upload-images";
    private static final String AWS_VIDEO_BUCKET = "eqrabook-upload-videos";
    private static final String AWS_AUDIO_BUCKET = "eqrabook-upload-audios";
    private TransferUtility transferUtility;
    private AmazonS3 s3;

    /**
     * Request codes for startActivityForResult. onActivityResult tells the four pick sources apart
     * by them.
     */
    private int VIDEO_GALLERY = 903;
    private int VIDEO_CAMERA = 904;
    private int IMAGE_GALLERY = 901;
    private int IMAGE_CAMERA = 902;
    /**
     * saveVideoToInternalStorage and saveImage both build their folder from IMAGE_DIRECTORY, so
     * videos and images end up in one folder under the app directory.
     */
    private static final String VIDEO_DIRECTORY = "/eqrabook";
    private static final String IMAGE_DIRECTORY = "/eqrabook";

    /**
     * Permission state kept across dialogs. onRequestPermissionsResult records the first
     * permission that was blocked for good, and the next tap on an add button shows the settings
     * alert once and then clears both flags.
     */
    private static AlertDialog goToSettingsAlert = null;
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("###PUBLIC", "-onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("###PUBLIC", "-onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.e("###PUBLIC", "-onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Log.e("###PUBLIC", "-onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.e("###PUBLIC", "-onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        Log.e("###PUBLIC", "-onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.e("###PUBLIC", "-onPause");
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("###PUBLIC", "-onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_eqrabook_public, container, false);
        activity = this;
        context = getActivity();
        resources = getResources();

        // The Arabic font is only the starting choice. onResume calls reLoadFont, which picks the
        // font for the saved locale.
        mFont = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        cUser = TempDataBase_TMP.getUserBean();
        // Attachment fields are static, so any pick left over from an earlier view is dropped.
        cImageLocal = "";
        cVideoLocal = "";
        cAudioLocal = "";
        cImageID = "";
        cVideoID = "";
        cAudioID = "";
        cImageURLs = "";
        cVideoURLs = "";
        cAudioURLs = "";

        // Order matters: credentialsProvider builds s3, and setTransferUtility wraps that client,
        // so it has to run second.
        credentialsProvider();
        setTransferUtility();

        // Views are looked up before setActions attaches listeners to them.
        initialComponents();
        setActions();

        // On first entry the page index is set to 0, so loadMore's increment requests page 1. If
        // items are left from an earlier view, the feed is shown as it is and no request is made.
        if (EVENTs.isEmpty()) {
            cPageIndex = 0;
            // Set before the 100 ms delay so the scroll listener cannot start a second load in
            // that gap.
            activity.isLoading = true;
            loadMore(100);
        } else
            Log.e("###PUBLIC", "-EVENTs:: " + EVENTs.size());
        return view;
    }

    /**
     * Binds the views from the inflated layout and gives the adapter the shared EVENTs list, which
     * the page callback appends to before calling notifyDataSetChanged.
     */
    private void initialComponents() {
        cRecyclerView = view.findViewById(R.id.recyclerViewBookPublic);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        cRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Adding Adapter to recyclerview
        cAdapter = new PostRecyclerAdapter(EVENTs, SysConstants_TMP.SEARCH_EVENT_TYPEs.POST_PUBLIC.toString());
        cRecyclerView.setAdapter(cAdapter);
        cProgressBar = view.findViewById(R.id.progressBarBookPublic);
        ViewCompat.setNestedScrollingEnabled(cRecyclerView, false);

        /*
         * Add New Event section
         * */
        userIcon = view.findViewById(R.id.userIconAddPostInclude);
        updateUserIcon(getActivity(), cUser, userIcon);

        AddImgBtn = view.findViewById(R.id.AddImgBtnAddPostInclude);
        AddVideoBtn = view.findViewById(R.id.AddVideoBtnAddPostInclude);
        ContentEdit = view.findViewById(R.id.ContentEditAddPostInclude);

        ImageLayout = view.findViewById(R.id.ImageLayoutAddPostInclude);
        ImageView = view.findViewById(R.id.ImageViewAddPostInclude);
        ImageDelete = view.findViewById(R.id.ImageDeleteAddPostInclude);
        VideoLayout = view.findViewById(R.id.VideoLayoutAddPostInclude);
        VideoView = view.findViewById(R.id.VideoViewAddPostInclude);
        VideoDelete = view.findViewById(R.id.VideoDeleteAddPostInclude);

        // Both previews start hidden. They only appear in onActivityResult once a file has been
        // picked.
        ImageLayout.setVisibility(View.GONE);
        VideoLayout.setVisibility(View.GONE);

        hideKeyboard(getActivity());
    }

    private void setActions() {

        cRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Skips work while a page request is pending.
                if (activity.isLoading) {
                    return;
                }

                // With an empty list, size minus one is -1, the same value the manager returns
                // when no item is fully visible. This check stops that false match from triggering
                // a load.
                if (EVENTs.isEmpty()) {
                    return;
                }

                // Load the next page once the last item is fully visible
                if (manager != null && manager.findLastCompletelyVisibleItemPosition() == EVENTs.size() - 1) {
                    activity.isLoading = true;
                    Log.e("onScroll", "###PUBLIC--Last Completely Visible Item ");

                    loadMore(100);
                }
            }

        });


        ContentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A lift of the finger over the right-hand compound drawable counts as a tap on
                // send.
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Index 2 of getCompoundDrawables is the right drawable. When
                        // updateSendAction has removed it, that entry is null and getBounds
                        // throws, which the catch below absorbs, so the tap does nothing extra.
                        if (event.getRawX() >= (activity.ContentEdit.getRight() - activity.ContentEdit.getCompoundDrawables()[2].getBounds().width())) {
                            Log.e("###POST", "--onTouch DRAWABLE_RIGHT");
                            sendComment();
                        }
                    }
                } catch (NullPointerException e) {
                    // no send drawable shown
                }
                // Returning false lets the text box still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });

        ContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-checks whether the send icon should show.
                updateSendAction();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path and ID makes UploadImgToS3 return early and keeps the image
                // out of the post, even though cImageURLs is left as it was.
                activity.cImageLocal = "";
                activity.cImageID = "";
                ImageView.setImageBitmap(null);
                activity.ImageLayout.setVisibility(View.GONE);
                updateSendAction();
            }
        });

        VideoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the image case: without an ID and path the video is neither uploaded nor
                // attached.
                activity.cVideoLocal = "";
                activity.cVideoID = "";
                VideoView.setVideoURI(null);
                VideoView.requestFocus();
                activity.VideoLayout.setVisibility(View.GONE);
                updateSendAction();
            }
        });

        AddImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog method checks camera permissions first and only shows the chooser
                // when none are denied.
                showPictureDialog();
            }
        });

        AddVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoDialog();
            }
        });
    }


    /**
     * Picks the icon. A URL accepted by isImageURLs is loaded with Glide; otherwise a recognized
     * gender picks the female or male picture, and anything else gets the unknown-user picture. A
     * gender that passes isUserGender but equals neither value leaves the icon as the layout set
     * it.
     */
    private void updateUserIcon(Context mContext, UserBean_TMP mUser, AppCompatImageView icon) {

        if (SysConstants_TMP.isImageURLs(mUser.getImageURL())) {
            showImageURL(mContext, icon, mUser.getImageURL());
        } else {
            if (SysConstants_TMP.isUserGender(mUser.getGender())) {
                if (mUser.getGender() != null && mUser.getGender().equals(SysConstants_TMP.USER_GENDERs.FEMALE.toString())) {
                    showImageRes(mContext, icon, R.mipmap.ic_b_female_user);
                } else if (mUser.getGender() != null && mUser.getGender().equals(SysConstants_TMP.USER_GENDERs.MALE.toString())) {
                    showImageRes(mContext, icon, R.mipmap.ic_b_male_user);
                }
            } else {
                showImageRes(mContext, icon, R.mipmap.ic_b_unknown_user);
            }
        }
    }

    /**
     * Loads a remote image scaled to fit inside the view, falling back to the about-app drawable
     * if the load fails.
     */
    private void showImageURL(Context context, AppCompatImageView imageView, String cURL) {
        Log.e("@IMGs", " cURL :: " + cURL);
        Glide.with(context)
                .load(cURL)
                .fitCenter()
                .error((com.android.eqra.fobeid.R.drawable.ic_about_app))
                .into(imageView);
    }

    /**
     * Loads a bundled resource cropped to fill the view, with the same fallback drawable as
     * showImageURL.
     */
    private void showImageRes(Context context, AppCompatImageView imageView, int R_Mip_Drw) {
        Glide.with(context)
                .load(R_Mip_Drw)
                .centerCrop()
                .error((com.android.eqra.fobeid.R.drawable.ic_about_app))
                .into(imageView);
    }

    @Override
    public void onResume() {
        // Reapplies the saved locale to the resources, refreshes the send icon for the current
        // draft and picks the font for that locale.
        Log.e("###PUBLIC", "-onResume");
        LocaleUI localeUI = new LocaleUI(context);
        localeUI.UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());

        updateSendAction();
        reLoadPage();
        super.onResume();
    }

    private void reLoadValues() {
    }

    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        String latestLocale = new SharedPreferencesIO(context).getLatestLocale();
        // RTL locales get the Arabic font and all others the English one.
        if (SysConstants.isRTLLocat(latestLocale))
            mFont = Typeface.createFromAsset(getActivity().getAssets(), SysConstants.FONT_ARABIC);
        else
            mFont = Typeface.createFromAsset(getActivity().getAssets(), SysConstants.FONT_ENGLISH);
    }

    private void reLoadUI() {
        String latestLocale = new SharedPreferencesIO(context).getLatestLocale();
        SysConstants.isRTLLocat(latestLocale);
    }

    /**
     * Shows the send icon at the right of the text box when there is text, an image path or a
     * video path, and removes it when isNull reports all three empty. The touch listener depends
     * on this: with no right drawable, a send tap cannot fire.
     */
    private void updateSendAction() {
        // Guards calls that arrive before onCreateView has bound the text box.
        if (ContentEdit == null) return;
        if (SysConstants_TMP.isNull(cImageLocal) && SysConstants_TMP.isNull(cVideoLocal)
                && SysConstants_TMP.isNull(ContentEdit.getText().toString())) {
            ContentEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            ContentEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_b_send, 0);
        }
    }

    /**
     * Resets the whole draft after a post attempt. It clears every static text and attachment
     * field, empties the text box, hides both previews, updates the send icon and re-enables the
     * box that sendComment disabled.
     */
    private void setZeroData() {
        cImageURLs = "";
        cVideoURLs = "";
        cAudioURLs = "";
        cContent = "";

        cImageLocal = "";
        cVideoLocal = "";
        cAudioLocal = "";
        cImageID = "";
        cVideoID = "";
        cAudioID = "";

        ContentEdit.setText(null);
        cImageLocal = "";
        cImageID = "";
        ImageView.setImageBitmap(null);
        activity.ImageLayout.setVisibility(View.GONE);
        cVideoLocal = "";
        cVideoID = "";
        VideoView.setVideoURI(null);
        VideoView.requestFocus();
        activity.VideoLayout.setVisibility(View.GONE);

        updateSendAction();
        hideKeyboard(getActivity());

        // Undoes the lock from sendComment so the user can write the next post.
        ContentEdit.setEnabled(true);
        ContentEdit.setClickable(true);
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. With nothing focused, a
     * new View stands in so there is still a view to take a token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        //check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(
                currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Runs the page request after millis on the looper of the calling thread, which is the main
     * thread from onCreateView and the scroll listener. The increment happens inside the runnable,
     * so with cPageIndex at 3 the request made 100 ms later is for page 4.
     */
    private void loadMore(long millis) {
        Handler handler = new Handler();
        Runnable cRunnable = new Runnable() {
            public void run() {
                cPageIndex++;
                GetPublicEventService(cPageIndex);
            }
        };
        handler.postDelayed(cRunnable, millis);
    }

    @SuppressWarnings("unused")
    private void GetPublicEventService(int cPageIndex) {
        // Without a valid user no request is sent, and isLoading stays as the caller set it.
        if (cUser == null) return;
        if (!SysConstants_TMP.isEmail(cUser.getEmail())) return;
        if (!SysConstants_TMP.isUsername(cUser.getUsername())) return;
        // The spinner shows for the duration of the call and is hidden in both callbacks.
        cProgressBar.setVisibility(View.VISIBLE);
        final Call<EventResponse> call = apiInterface.GetEvents(
                cUser.getAuthorization(),
                SysConstants_TMP.SEARCH_EVENT_TYPEs.POST_PUBLIC.toString(), cPageIndex,
                0, 0, null, 0, 0);
        call.enqueue(new Callback<EventResponse>() {
            @Override
            public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                Log.e("###PUBLIC", "--onResponse");
                // isLoading is cleared and the spinner hidden first, whatever the outcome, so the
                // next scroll can load again.
                activity.isLoading = false;
                cProgressBar.setVisibility(View.GONE);
                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }
                // Only HTTP 200 adds events; any other code goes to the error branch, which steps
                // the page index back and logs.
                if (response.code() == 200) {
                    EventResponse mResponse = response.body();
                    if (mResponse != null) {
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());
                        if (mResponse.getMessage() != null) {
                            String cMsg = mResponse.getMessage();
                            Log.e("@", "--cMsg:: " + cMsg);
                            // The translated server message is computed but not shown; only the
                            // events below affect the screen.
                            String cError = APITranslateError.getError(cMsg, resources);
                        }
                        if (mResponse.getEventBeanTMP() != null) {
                            List<EventBean_TMP> cEvent = mResponse.getEventBeanTMP();
                            if (!cEvent.isEmpty()) {
                                // New events are appended to the shared list, and
                                // notifyDataSetChanged makes the adapter redraw with them. An
                                // empty page adds nothing and leaves the index advanced.
                                activity.EVENTs.addAll(cEvent);
                                Log.e("@", "--cEvent:: " + cEvent.size());
                                cAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // Steps the page back so the next scroll retries this page. For example, a
                    // failed request for page 4 leaves cPageIndex at 3.
                    PublicFragment.cPageIndex--;
                    String cError = APITranslateError.getError(null, resources);
                    ErrorResponse eResponse;
                    try {
                        // The error body is parsed as ErrorResponse JSON. A missing body, bad JSON
                        // or a read error is caught and logged, and the translated message is only
                        // logged.
                        JsonElement jsonElement = new JsonParser().parse(response.errorBody().string());
                        eResponse = new Gson().fromJson(jsonElement, ErrorResponse.class);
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
                Log.e("###PUBLIC", "--onFailure");
                activity.isLoading = false;
                // A network failure rolls the page back the same way as an error code, so the page
                // is asked for again on the next scroll.
                PublicFragment.cPageIndex--;
                cProgressBar.setVisibility(View.GONE);
                if (call != null)
                    Log.e("@", "--call:: " + call.toString());
                if (t != null)
                    Log.e("@", "--Throwable:: " + t.toString());
                call.cancel();
            }
        });
    }

    /**
     * Search variant of the page request; the keywords go URL-encoded, since a header carries only
     * ASCII. Results are only logged and never added to the feed.
     */
    private void GetSearchEventService(int cPageIndex, String keywords) {
        // Same user checks as the feed request. This call touches neither the progress bar nor
        // isLoading, so it can run alongside a page load.
        if (cUser == null) return;
        if (!SysConstants_TMP.isEmail(cUser.getEmail())) return;
        if (!SysConstants_TMP.isUsername(cUser.getUsername())) return;

        final Call<EventResponse> call = apiInterface.GetEvents(
                cUser.getAuthorization(),
                SysConstants_TMP.SEARCH_EVENT_TYPEs.POST_SEARCHING.toString(), cPageIndex,
                0, 0, Uri.encode(keywords), 0, 0);
        call.enqueue(new Callback<EventResponse>() {
            @Override
            public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                Log.e("###SEARCHING", "--onResponse");
                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }
                // Error handling mirrors the feed request, but without a page rollback, because no
                // shared index is involved.
                if (response.code() == 200) {
                    EventResponse mResponse = response.body();
                    if (mResponse != null) {
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());
                        if (mResponse.getMessage() != null) {
                            String cMsg = mResponse.getMessage();
                            Log.e("@", "--cMsg:: " + cMsg);
                            String cError = APITranslateError.getError(cMsg, resources);
                        }
                        if (mResponse.getEventBeanTMP() != null) {
                            List<EventBean_TMP> cEvent = mResponse.getEventBeanTMP();
                            if (!cEvent.isEmpty()) {
                                Log.e("@", "--cEvent:: " + cEvent.size());
                            }
                        }
                    }
                } else {
                    String cError = APITranslateError.getError(null, resources);
                    ErrorResponse eResponse;
                    try {
                        JsonElement jsonElement = new JsonParser().parse(response.errorBody().string());
                        eResponse = new Gson().fromJson(jsonElement, ErrorResponse.class);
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
                Log.e("###SEARCHING", "--onFailure");
                if (call != null)
                    Log.e("@", "--call:: " + call.toString());
                if (t != null)
                    Log.e("@", "--Throwable:: " + t.toString());
                call.cancel();
            }
        });
    }

    /**
     * Builds the post from the current draft and sends it. On success the returned event is put
     * first in the feed; every server response, successful or not, ends with setZeroData.
     */
    private void AddPostEventService() {
        IdeaBean_TMP cIdea = new IdeaBean_TMP();
        // Content is only set when the text is not empty per isNull, so a post with only an
        // attachment goes out with the bean's default content.
        if (!SysConstants_TMP.isNull(ContentEdit.getText().toString())) {
            cIdea.setContent(ContentEdit.getText().toString());
        }
        // An attachment is included only when its ID, local path and URL are all set. That holds
        // once the upload method has passed its checks and queued the transfer; a removed
        // attachment has an empty ID and path and is left out.
        if (!SysConstants_TMP.isNull(activity.cImageID)
                && !SysConstants_TMP.isNull(activity.cImageLocal)
                && !SysConstants_TMP.isNull(activity.cImageURLs)) {
            cIdea.setImageURLs(activity.cImageURLs);
        }
        if (!SysConstants_TMP.isNull(activity.cVideoID)
                && !SysConstants_TMP.isNull(activity.cVideoLocal)
                && !SysConstants_TMP.isNull(activity.cVideoURLs)) {
            cIdea.setVideoURLs(activity.cVideoURLs);
        }
        if (!SysConstants_TMP.isNull(activity.cAudioID)
                && !SysConstants_TMP.isNull(activity.cAudioLocal)
                && !SysConstants_TMP.isNull(activity.cAudioURLs)) {
            cIdea.setVideoURLs(activity.cAudioURLs);
        }

        // The user checks run after the post is assembled. If one fails, nothing is sent.
        if (cUser == null) return;
        if (!SysConstants_TMP.isEmail(cUser.getEmail())) return;
        if (!SysConstants_TMP.isUsername(cUser.getUsername())) return;

        // Sends the POST action with the user ID, the bean's ID, the three URL fields and the
        // content, plus zero for the two numeric arguments.
        Call<EventResponse> call = apiInterface.SetEvents(
                cUser.getAuthorization(),
                SysConstants_TMP.EVENT_ACTIONs.POST.toString(),
                cUser.getId(),
                0, 0, cIdea.getId(), cIdea.getImageURLs(), cIdea.getVideoURLs(),
                cIdea.getAudioURLs(), cIdea.getContent());
        call.enqueue(new Callback<EventResponse>() {
            @Override
            public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                Log.e("###POST", "--onResponse");
                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }
                // A 200 response clears the draft below whether or not it carried an event.
                if (response.code() == 200) {
                    EventResponse mResponse = response.body();
                    if (mResponse != null) {
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());
                        if (mResponse.getMessage() != null) {
                            String cMsg = mResponse.getMessage();
                            Log.e("@", "--cMsg:: " + cMsg);
                            String cError = APITranslateError.getError(cMsg, resources);
                        }
                        if (mResponse.getEventBeanTMP() != null) {
                            List<EventBean_TMP> cEvent = mResponse.getEventBeanTMP();
                            if (!cEvent.isEmpty()) {
                                Log.e("@", "--EVENTs:: " + EVENTs.size());

                                // Put the new post at the top of the list
                                List<EventBean_TMP> cofounderEVENTs = new ArrayList<>();
                                cofounderEVENTs.add(cEvent.get(0));
                                if (!cEvent.isEmpty()) {
                                    for (EventBean_TMP event : EVENTs)
                                        cofounderEVENTs.add(event);
                                }
                                // EVENTs now refers to a new list object, so a new adapter is
                                // built around it and the list scrolls to position 0 to show the
                                // new post.
                                EVENTs.clear();
                                EVENTs = new ArrayList<>();
                                EVENTs.addAll(cofounderEVENTs);

                                cAdapter = new PostRecyclerAdapter(EVENTs, SysConstants_TMP.SEARCH_EVENT_TYPEs.POST_PUBLIC.toString());
                                cRecyclerView.setAdapter(cAdapter);

                                Log.e("@", "--cEvent:: " + cEvent.size());
                                Log.e("@", "--EVENTs:: " + EVENTs.size());
                                cAdapter.notifyDataSetChanged();
                                cRecyclerView.scrollToPosition(0);
                            }
                        }
                    } else {
                        // A 200 with no body shows the generic error alert, and the draft is still
                        // cleared just after.
                        String cError = APITranslateError.getError(null, resources);
                        new ErrorAlert().show(getActivity(), resources, cError);
                    }
                    setZeroData();
                } else {
                    String cError = APITranslateError.getError(null, resources);
                    ErrorResponse eResponse;
                    try {
                        JsonElement jsonElement = new JsonParser().parse(response.errorBody().string());
                        eResponse = new Gson().fromJson(jsonElement, ErrorResponse.class);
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
                        // This finally block runs on every non-200 path, so the draft is cleared
                        // and an alert is shown whether or not the error body could be parsed.
                        setZeroData();
                        new ErrorAlert().show(getActivity(), resources, cError);
                    }
                }
            }

            @Override
            public void onFailure(Call<EventResponse> call, Throwable t) {
                Log.e("###POST", "--onFailure");
                // On a network failure the box is enabled again but the draft is kept, so the same
                // text and attachments can be sent again.
                ContentEdit.setEnabled(true);
                ContentEdit.setClickable(true);
                if (call != null)
                    Log.e("@", "--call:: " + call.toString());
                if (t != null)
                    Log.e("@", "--Throwable:: " + t.toString());
                call.cancel();
                String cError = APITranslateError.getError(null, resources);
                new ErrorAlert().show(getActivity(), resources, cError);
            }
        });
    }

    /**
     * Locks the text box while sending. The upload methods set cImageURLs and cVideoURLs before
     * they return, so AddPostEventService, called right after, already sees the URLs while the
     * file bytes may still be transferring.
     */
    private void sendComment() {
        ContentEdit.setEnabled(false);
        ContentEdit.setClickable(false);

        UploadImgToS3();
        UploadVideoToS3();
        AddPostEventService();
    }

    /***
     *
     *          ===============================================
     *          ==================== VIDEOs ===================
     *          ===============================================
     *
     */

    private void showVideoDialog() {

        // From Android 6 on, the camera permissions are checked on every tap. If any are denied,
        // no chooser opens on this tap: either the settings alert appears (once, after a never-ask
        // result) or the denied permissions are requested with code 123, and the user has to tap
        // again after granting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PermissionUtils_TMP permissionUtils = new PermissionUtils_TMP();
            // hasPermissions hands back the permissions still missing. A null or empty array means
            // all are granted and the chooser can open.
            String[] deniedPermissions = permissionUtils.hasPermissions(getActivity(), SysConstants_TMP.APP_CAMERA_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                /* Reached only after the user chose 'Don't ask again' in the permission dialog. */
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = PermissionUtils_TMP.goToSettings(getActivity(), goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else {
                    requestPermissions(deniedPermissions, 123);
                }
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(resources.getString(com.android.eqra.fobeid.R.string.upload_video));
        String[] pictureDialogItems = new String[]{
                resources.getString(com.android.eqra.fobeid.R.string.select_video_from_gallery),
                resources.getString(com.android.eqra.fobeid.R.string.record_video_from_camera)};
        builder.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the item order: 0 opens the gallery and 1 the camera.
                        switch (which) {
                            case 0:
                                chooseVideoFromGallary();
                                break;
                            case 1:
                                takeVideoFromCamera();
                                break;
                        }
                    }
                });
        builder.show();
    }

    @SuppressWarnings("deprecation")
    public void chooseVideoFromGallary() {

        // Picks from the shared video collection. The chosen URI arrives in onActivityResult under
        // VIDEO_GALLERY.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, VIDEO_GALLERY);
    }

    private void takeVideoFromCamera() {
        // Records with the camera app. The result, under VIDEO_CAMERA, is handled like a gallery
        // pick.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, VIDEO_CAMERA);
    }

    /**
     * Copies the chosen video into the app folder under a new random ID with the .mp4 extension.
     * cVideoID and cVideoLocal are set before the copy, so if the source is missing they name a
     * file that does not exist, and the exists check in UploadVideoToS3 then skips the upload.
     */
    private void saveVideoToInternalStorage(String filePath) {

        // A null path, which getVideoPath returns when the resolver gives no cursor, leaves the
        // previous video fields untouched.
        if (filePath == null) return;
        try {
            cVideoID = SysConstants_TMP.getBigSecureRandom();
            File newVideoFileFrom = new File(filePath);
            File wallpaperDirectory = new File(IO_Environment.getAppDirectory(context) + IMAGE_DIRECTORY);
            File newVideoFileTo = new File(wallpaperDirectory, cVideoID + ".mp4");

            Log.e("###PUBLIC", "newVideofile  :: " + newVideoFileTo.getAbsolutePath());
            cVideoLocal = newVideoFileTo.getAbsolutePath();

            // have the object build the directory structure, if needed.
            if (!wallpaperDirectory.exists()) {
                // Creates the app folder and any missing parents before the copy opens its output
                // file.
                wallpaperDirectory.mkdirs();
            }

            if (newVideoFileFrom.exists()) {
                InputStream in = new FileInputStream(newVideoFileFrom);
                OutputStream out = new FileOutputStream(newVideoFileTo);
                // Copies in 1 KB chunks. read returns -1 at the end of the file, which ends the
                // loop.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                Log.e("###PUBLIC", "Video file saved successfully.");
            } else {
                Log.e("###PUBLIC", "Video saving failed. Source file missing.");
            }
        } catch (Exception e) {
            // Any failure is only printed, and the ID and path set above stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Returns the file path stored in the MediaStore DATA column of the first row for the picked
     * URI, or null only when the resolver returns no cursor.
     */
    public String getVideoPath(Uri contentUri) {
        String[] proj = {MediaStore.Video.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }

    /***
     *
     *          ===============================================
     *          ==================== IMAGEs ===================
     *          ===============================================
     *
     */

    private void showPictureDialog() {

        // Same permission gate as the video dialog, with the same flags, so a never-ask result
        // from either button is handled by whichever button is tapped next.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PermissionUtils_TMP permissionUtils = new PermissionUtils_TMP();
            String[] deniedPermissions = permissionUtils.hasPermissions(getActivity(), SysConstants_TMP.APP_CAMERA_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                /* Reached only after the user chose 'Don't ask again' in the permission dialog. */
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = PermissionUtils_TMP.goToSettings(getActivity(), goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else {
                    requestPermissions(deniedPermissions, 123);
                }
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(resources.getString(com.android.eqra.fobeid.R.string.upload_photo));
        String[] pictureDialogItems = new String[]{
                resources.getString(com.android.eqra.fobeid.R.string.select_photo_from_gallery),
                resources.getString(com.android.eqra.fobeid.R.string.capture_photo_from_camera)};
        builder.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the image gallery and item 1 the camera, matching the order
                        // of pictureDialogItems.
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * The request code is not checked: every permission result updates the never-ask flags.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Runs only when no blocked permission is already pending, so a recorded one stays
            // until a dialog method uses it and clears it.
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String per : permissions) {
                    // shouldShowRequestPermissionRationale is also false for a permission that has
                    // been granted, so the grant check below tells a permanent refusal apart from
                    // a grant.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), per)) {
                        // user denied flagging NEVER ASK AGAIN
                        if (ActivityCompat.checkSelfPermission(getActivity(), per)
                                != PackageManager.PERMISSION_GRANTED) {
                            isNeverAsk = true;
                            neverAskPermission = per;
                            Log.e("###LOGO", "set to never ask again::: " + per);
                            // Only the first permission that is blocked for good is recorded.
                            break;
                        }
                        Log.e("###LOGO", "allowed::: " + per);
                    } else {
                        Log.e("###LOGO", "denied::: " + per);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressWarnings("deprecation")
    public void choosePhotoFromGallary() {
        // Picks from the shared image collection. The URI comes back under IMAGE_GALLERY.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, IMAGE_GALLERY);
    }

    private void takePhotoFromCamera() {
        // Without an output file, the camera app returns only a small bitmap in the data extra,
        // which the IMAGE_CAMERA branch reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, IMAGE_CAMERA);
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, writes it as ID.jpg in the app folder
     * and records the ID and path. Returns the path, or an empty string on IOException; by then
     * cImageID and cImageLocal may already be set, and UploadImgToS3's exists check decides
     * whether anything is uploaded.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File wallpaperDirectory = new File(IO_Environment.getAppDirectory(context) + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }
        try {
            // A new ID on every save replaces the earlier image's ID, so only the latest pick is
            // uploaded.
            cImageID = SysConstants_TMP.getBigSecureRandom();
            File newImageFile = new File(wallpaperDirectory, cImageID + ".jpg");
            Log.e("###PUBLIC", "newImagefile  :: " + newImageFile.getAbsolutePath());
            cImageLocal = newImageFile.getAbsolutePath();

            newImageFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(newImageFile);
            fo.write(bytes.toByteArray());
            // Asks the media scanner to index the new JPEG. With a null callback the result is not
            // reported.
            MediaScannerConnection.scanFile(getActivity(), new String[]{newImageFile.getPath()}, new String[]{"image/jpeg"}, null);

            fo.close();
            Log.e("###PUBLIC", "File Saved:: " + newImageFile.getAbsolutePath());
            return newImageFile.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("###PUBLIC", "requestCode :: " + requestCode + " , resultCode:: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        Activity activity = getActivity();
        // 0 is Activity.RESULT_CANCELED. Returning here also skips updateSendAction, so the send
        // icon stays as it was.
        if (resultCode == 0) {
            Log.e("###PUBLIC", "what :: cancel");
            return;
        } else if (requestCode == VIDEO_GALLERY) {
            Log.e("###PUBLIC", "what :: VIDEO_GALLERY");
            if (data != null) {
                Uri contentURI = data.getData();
                // The path lookup feeds the copy, while the preview below plays straight from the
                // content URI.
                String selectedVideoPath = getVideoPath(contentURI);
                Log.e("###PUBLIC", "VIDEO_GALLERY path :: " + selectedVideoPath);
                saveVideoToInternalStorage(selectedVideoPath);

                VideoLayout.setVisibility(View.VISIBLE);
                VideoView.setVideoURI(contentURI);
                VideoView.requestFocus();
                // Playback starts and a main-looper handler stops it one second later.
                VideoView.start();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        VideoView.stopPlayback();
                    }
                }, 1000);

            }
        } else if (requestCode == VIDEO_CAMERA) {
            Log.e("###PUBLIC", "what :: VIDEO_CAMERA");

            // As in the gallery branch, a result without data is ignored.
            if (data == null) return;
            Uri contentURI = data.getData();
            String recordedVideoPath = getVideoPath(contentURI);
            Log.e("###PUBLIC", "VIDEO_CAMERA path :: " + recordedVideoPath);
            // Same steps as the gallery branch: copy into the app folder, then preview from the
            // content URI.
            saveVideoToInternalStorage(recordedVideoPath);

            VideoLayout.setVisibility(View.VISIBLE);
            VideoView.setVideoURI(contentURI);
            VideoView.requestFocus();
            VideoView.start();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    VideoView.stopPlayback();
                }
            }, 1000);

        } else if (requestCode == IMAGE_GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                Bitmap bitmap = null;
                try {
                    // getBitmap decodes the full picked image. saveImage stores a JPEG copy of it,
                    // and the preview shows the decoded bitmap.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    String path = saveImage(bitmap);
                    Log.e("###PUBLIC", "Image Saved!  " + path);
                    ImageLayout.setVisibility(View.VISIBLE);
                    ImageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("###PUBLIC", "Failed!");
                }
            }
        } else if (requestCode == IMAGE_CAMERA && data != null && data.getExtras() != null) {
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            ImageLayout.setVisibility(View.VISIBLE);
            ImageView.setImageBitmap(thumbnail);
            saveImage(thumbnail);
            Log.e("###PUBLIC", "Image Saved!");
        }
        // Refreshes the send icon so a new attachment alone is enough to show it.
        updateSendAction();
    }


    /***
     *
     *          ===============================================
     *          ============== Start AWS S3 of IMAGEs =========
     *          ===============================================
     *
     */

    public void credentialsProvider() {
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getActivity().getApplicationContext(),
                AWS_POOL_ID,
                Regions.US_EAST_1);

        // The caching provider gets credentials for the pool in US_EAST_1 and is handed on to
        // build the S3 client, which must exist before setTransferUtility runs.
        setAmazonS3Client(credentialsProvider);
    }

    /**
     * Create a AmazonS3Client constructor and pass the credentialsProvider.
     *
     * @param credentialsProvider
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {

        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);

        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));
    }

    /**
     * Needs s3 from setAmazonS3Client and is given the application context rather than the
     * activity.
     */
    public void setTransferUtility() {

        transferUtility = new TransferUtility(s3, getActivity().getApplicationContext());
    }

    /**
     * Queues a public-read upload of the saved image to the image bucket under ID.jpg. It sets
     * cImageURLs straight away to the configured S3 base, the bucket, a slash and the key, so with
     * ID 42 the key is 42.jpg.
     */
    public void UploadImgToS3() {
        Log.e("@AWS", "-- UploadImgToS3:::: " + cImageID);
        // Returns without an upload when the helper was not built, there is no image ID, or the
        // saved file is missing, for example after a failed save.
        if (transferUtility == null) return;
        if (SysConstants_TMP.isNull(cImageID)) return;

        File FILE_PATH = new File(cImageLocal);
        if (!FILE_PATH.exists()) return;

        final String cName = cImageID + ".jpg";
        cImageURLs = SysConstants_TMP.EQRA_S3_URL() + AWS_IMAGE_BUCKET + "/" + cName;
        TransferObserver observer = transferUtility.upload(
                AWS_IMAGE_BUCKET,     /* The bucket to upload to */
                cName,               /* The key for the uploaded object */
                FILE_PATH,             /* The file where the data to upload exists */
                CannedAccessControlList.PublicRead           /* The file permission */
        );
        transferObserverListener(observer);
        Log.e("@AWS", "-- UploadToS3:::: " + cImageID);
    }

    /**
     * Same flow as UploadImgToS3 for the saved video: key ID.mp4 in the video bucket, with
     * cVideoURLs set before the transfer finishes.
     */
    public void UploadVideoToS3() {
        Log.e("@AWS", "-- UploadVideoToS3:::: " + cVideoID);
        if (transferUtility == null) return;
        if (SysConstants_TMP.isNull(cVideoID)) return;

        File FILE_PATH = new File(cVideoLocal);
        if (!FILE_PATH.exists()) return;

        final String cName = cVideoID + ".mp4";
        cVideoURLs = SysConstants_TMP.EQRA_S3_URL() + AWS_VIDEO_BUCKET + "/" + cName;
        TransferObserver observer = transferUtility.upload(
                AWS_VIDEO_BUCKET,     /* The bucket to upload to */
                cName,               /* The key for the uploaded object */
                FILE_PATH,             /* The file where the data to upload exists */
                CannedAccessControlList.PublicRead           /* The file permission */
        );
        transferObserverListener(observer);
        Log.e("@AWS", "-- UploadToS3:::: " + cVideoID);
    }

    /**
     * Logs each state and progress change and shows the generic translated error alert if the
     * transfer fails. Progress is a whole percent: 512 of 2048 bytes logs 25%. With both counts at
     * 0 the float division gives NaN, which the int cast turns into 0.
     */
    public void transferObserverListener(TransferObserver transferObserver) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("@AWS", "-- onStateChanged:::: id: " + id + " , state: " + state);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.e("@AWS", "-- onProgressChanged:::: id: " + id + " , bytesCurrent: " + bytesCurrent + " , bytesTotal: " + bytesTotal);
                Log.e("@AWS", "Upload:::::  ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + (int) ((float) bytesCurrent / bytesTotal * 100.0F) + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("@AWS", "-- onError:::: id: " + id + " , ex: " + ex.toString());  /*An Error occurred during the request */
                new ErrorAlert().show(getActivity(), resources, APITranslateError.getError(null, resources));
            }
        });
    }

}
