/*
 * Shows the comments of one post, whose integer id comes from the launching intent's extras, as a
 * paged list, and lets the user write a new comment with an optional image and video. loadMore
 * advances a static page index and asks the events API for that page; results are appended to the
 * static EVENTs list behind the recycler adapter, and scrolling to the last fully visible item
 * asks for the next page while isLoading blocks overlapping requests. Picking media runs a
 * permission check, a chooser dialog and onActivityResult, which copies the file under the app
 * directory with a random id and records its path. Sending starts the S3 uploads, which set the
 * public URLs before the transfers finish, and then posts the comment; the attachment state lives
 * in static fields that onCreate and setZeroData reset.
 */
package com.melvilix.android.eqrabook.view.activity;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.utility.SysConstants;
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
import com.melvilix.android.eqrabook.view.adapter.CommentRecyclerAdapter;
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

/**
 * Most screen state is held in static fields, so it belongs to the class rather than to one
 * instance and stays in memory after finish until code clears it; EVENTs and the attachment fields
 * rely on the explicit resets in onCreate, onBackPressed, the toolbar listener and setZeroData.
 */
public class CommentActivity extends AppCompatActivity {

    /**
     * Anonymous listeners and network callbacks reach the activity's fields through this
     * reference, which onCreate sets to this.
     */
    private CommentActivity activity;
    private Bundle bundle;
    private Context context;
    /**
     * Static and set in onCreate; the callbacks use it to look up translated error text for
     * APITranslateError.
     */
    private static Resources resources;

    private Typeface mFont;
    private FloatingActionButton ImageDelete;
    private FloatingActionButton VideoDelete;

    private static int LatestIndex = 0;
    private static String cContent;
    /**
     * cPageIndex is the last page number requested, moved forward by loadMore and back by a failed
     * request; cPostId is the post whose comments are listed and sent, and stays 0 until read from
     * the extras.
     */
    private static int cPageIndex = 1, cPostId = 0;
    /**
     * The adapter is built over this list object, so pages and new comments appended to it in
     * place appear once notifyDataSetChanged runs.
     */
    private static List<EventBean_TMP> EVENTs = new ArrayList<>();

    /**
     * The URL fields are filled by the upload methods at send time, the Local fields hold the
     * absolute path of the copied file, and the ID fields hold the random base name used both for
     * that file and for the S3 key.
     */
    private static String cImageURLs;
    private static String cVideoURLs;
    private static String cAudioURLs;
    private static String cImageLocal;
    private static String cVideoLocal;
    private static String cAudioLocal;
    private static String cImageID;
    private static String cVideoID;
    private static String cAudioID;
    private static UserBean_TMP cUser;
    private APIInterface apiInterface;
    private CommentRecyclerAdapter cAdapter;
    private RecyclerView cRecyclerView;
    /**
     * Set to true before each page request and back to false in both callbacks, so the scroll
     * listener does not start a second page request while one is in flight.
     */
    boolean isLoading = false;
    private ProgressBar cProgressBar;

    private DrawerLayout MainLayout;
    private Toolbar toolbar;

    private AppCompatImageView AddImgBtn;
    private AppCompatImageView AddVideoBtn;
    private AppCompatEditText ContentEdit;
    private RelativeLayout ImageLayout;
    private AppCompatImageView ImageView;
    private RelativeLayout VideoLayout;
    private VideoView VideoView;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * four pickers apart.
     */
    private int VIDEO_GALLERY = 903;
    private int VIDEO_CAMERA = 904;
    private int IMAGE_GALLERY = 901;
    private int IMAGE_CAMERA = 902;

    /**
     * An upload key is the attachment id plus ".jpg" or ".mp4", stored in the bucket for its media
     * type.
     */
    private static final String AWS_IMAGE_BUCKET = "eqrabook-upload-images";
    private static final String AWS_VIDEO_BUCKET = "eqrabook-upload-videos";
    private static final String AWS_AUDIO_BUCKET = "eqrabook-upload-audios";
    /**
     * Image and video copies share this one subdirectory under the app directory returned by
     * IO_Environment.
     */
    private static final String IMAGE_DIRECTORY = "/eqrabook";
    private static final String VIDEO_DIRECTORY = "/eqrabook";
    /**
     * Identity pool that credentialsProvider passes to Cognito to obtain credentials for the S3
     * client.
     */
    private static final String AWS_POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";
    private AmazonS3 s3;
    private TransferUtility transferUtility;

    @Override
    public void onBackPressed() {
        // onCreate only loads a first page when EVENTs is empty, so clearing it here makes the
        // next visit to the screen fetch the comments again instead of showing stale ones.
        EVENTs.clear();
        // The adapter still refers to the old list object, which is now empty, so the notify call
        // below shows an empty list.
        EVENTs = new ArrayList<>();
        if(cAdapter != null) {
            cAdapter.notifyDataSetChanged();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Log.e("###COMMENT", "-onResume");
        // Refreshes the send icon when the screen returns to the foreground, for example after a
        // picker or camera closes.
        updateSendAction();
        super.onResume();
    }

    /**
     * Permission state shared by showPictureDialog, showVideoDialog and
     * onRequestPermissionsResult: once a permission is found refused with "never ask again", the
     * next tap on an attach button opens a go-to-settings alert instead of the system request.
     */
    private static AlertDialog goToSettingsAlert;
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";

    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eqrabook_comment);
        this.activity = this;
        this.context = getApplicationContext();
        resources = getResources();
        bundle = this.getIntent().getExtras();
        this.mFont = Typeface.createFromAsset(this.getResources().getAssets(), SysConstants.FONT_ARABIC);
        this.apiInterface = APIClient.getClient().create(APIInterface.class);
        // A null user makes both the page request and the send request return without calling the
        // API.
        cUser = TempDataBase_TMP.getUserBean();
        // Attachment fields are static, so any pick left over from an earlier screen is dropped.
        cImageLocal = "";
        cVideoLocal = "";
        cAudioLocal = "";
        cImageID = "";
        cVideoID = "";
        cAudioID = "";
        cImageURLs = "";
        cVideoURLs = "";
        cAudioURLs = "";

        // Reset first, so a launch without extras never reuses the post id of an earlier screen.
        cPostId = 0;
        if(activity.bundle != null) {
            // getInt returns 0 when the key is absent from the bundle.
            cPostId = this.bundle.getInt(".EXTRA_POST_ID");
            Log.e("###COMMENT", "-cPostId :: " + cPostId);
            // If the static list still holds comments, for example when the activity is recreated
            // without going back, no request is made and the kept list is shown.
            if (EVENTs.isEmpty()) {
                cPageIndex = 0;
                // The flag is set before the delayed request so that scroll events during the 250
                // ms wait in loadMore cannot start a second one.
                activity.isLoading = true;
                // The request runs from a posted runnable after onCreate has returned, so
                // cProgressBar and cAdapter, which are created later in initialComponents, exist
                // by the time it uses them.
                loadMore();
            }
        }else{
            Log.e("###COMMENT", "-bundle null");
            // finish only schedules the close; the rest of onCreate below still runs and builds
            // the views.
            activity.finish();
        }

        // The S3 client made here must exist before setTransferUtility, which wraps it.
        credentialsProvider();
        setTransferUtility();
        initialComponents();
        setActions();
    }

    /**
     * Binds the layout views, sets up the toolbar with an up arrow that clears the list and closes
     * the screen, attaches the adapter to the static list, and hides both attachment previews
     * until something is picked.
     */
    private void initialComponents() {
        MainLayout = (DrawerLayout) this.findViewById(R.id.MainLayoutCOMMENT);
        toolbar = this.findViewById(R.id.toolbarCOMMENT);
        setTitle(com.android.eqra.fobeid.R.string.comments);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same clearing as onBackPressed, so leaving through the up arrow also forces a
                // fresh load next time.
                EVENTs.clear();
                EVENTs = new ArrayList<>();
                if(cAdapter != null) {
                    cAdapter.notifyDataSetChanged();
                }
                finish();
            }
        });

        cRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerViewCOMMENT);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        cRecyclerView.setItemAnimator(new DefaultItemAnimator());
        cAdapter = new CommentRecyclerAdapter(EVENTs);
        cRecyclerView.setAdapter(cAdapter);

        cProgressBar = (ProgressBar) this.findViewById(R.id.progressBarAddCommentInclude);

        AddImgBtn = (AppCompatImageView) this.findViewById(R.id.AddImgBtnAddCommentInclude);
        AddVideoBtn = (AppCompatImageView) this.findViewById(R.id.AddVideoBtnAddCommentInclude);
        ContentEdit = (AppCompatEditText) this.findViewById(R.id.ContentEditAddCommentInclude);
        ContentEdit.requestFocus();
        ImageLayout = (RelativeLayout) this.findViewById(R.id.ImageLayoutAddCommentInclude);
        ImageView = (AppCompatImageView) this.findViewById(R.id.ImageViewAddCommentInclude);
        ImageDelete = (FloatingActionButton) this.findViewById(R.id.ImageDeleteAddCommentInclude);
        VideoLayout = (RelativeLayout) this.findViewById(R.id.VideoLayoutAddCommentInclude);
        VideoView = (VideoView) this.findViewById(R.id.VideoViewAddCommentInclude);
        VideoDelete = (FloatingActionButton) this.findViewById(R.id.VideoDeleteAddCommentInclude);

        // Previews stay hidden until onActivityResult shows them for a picked image or video.
        ImageLayout.setVisibility(View.GONE);
        VideoLayout.setVisibility(View.GONE);
    }

    /**
     * Wires the page-on-scroll listener, the tap-to-send handling of the text field, the text
     * watcher that toggles the send icon, the delete buttons for each attachment and the two
     * attach buttons.
     */
    private void setActions() {
        cRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dxx, int dyy) {
                super.onScrolled(recyclerView, dxx, dyy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // A page request is already running; its callback clears the flag.
                if (activity.isLoading) {
                    return;
                }
                // With no items the trigger below cannot apply; the first page comes from onCreate
                // instead.
                if (EVENTs.isEmpty()) {
                    return;
                }

                // load the next page once the last item is fully visible
                if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == EVENTs.size() - 1) {
                    // Example: with 20 comments loaded, index 19 becoming fully visible equals 20
                    // - 1, so the flag is set and page cPageIndex + 1 is requested.
                    activity.isLoading = true;
                    Log.e("onScroll", "###COMMENT--Last Completely Visible Item ");
                    loadMore();
                }
            }
        });

        ContentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // When updateSendAction has removed the icons, index 2 of getCompoundDrawables is
                // null and the width lookup throws a NullPointerException, which the empty catch
                // ignores, so taps do nothing while there is nothing to send.
                try {
                    // a tap on the right drawable (send icon) sends the comment
                    if ((event.getAction() == MotionEvent.ACTION_UP) && (event.getRawX() >= (ContentEdit.getRight() - ContentEdit.getCompoundDrawables()[2].getBounds().width()))) {
                        Log.e("###COMMENT", "--onTouch DRAWABLE_RIGHT");
                        sendComment();

                    }
                }catch (NullPointerException ex) {
                }

                // Returning false lets the field still handle the touch itself, so focus and
                // cursor placement keep working.
                return false;
            }
        });

        ContentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-checks whether there is text or an attachment, showing or hiding
                // the send icon.
                updateSendAction();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With the id and path cleared, UploadImgToS3 returns early and
                // AddCommentEventService leaves the image out, since it needs id, path and URL all
                // set.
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
                // Clearing the id and path means UploadVideoToS3 skips the upload and the video is
                // not attached to the comment.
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
     * Shows the send icon only when there is text, an image path or a video path; the early return
     * covers calls made before initialComponents has bound the field.
     */
    private void updateSendAction() {
        if(ContentEdit == null){
            return;
        }
        if(SysConstants_TMP.isNull(cImageLocal) && SysConstants_TMP.isNull(cVideoLocal) && SysConstants_TMP.isNull(ContentEdit.getText().toString())){
            // Removing the right drawable also turns off tap-to-send, because the touch listener
            // then fails on the null drawable.
            ContentEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else{
            ContentEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_b_send, 0);
        }
    }

    /**
     * Clears every attachment field, the text and both previews after a send attempt, hides the
     * keyboard and re-enables the field that sendComment disabled, leaving the form ready for a
     * new comment.
     */
    private void setZeroData(){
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
        // Clearing the text fires onTextChanged; the attachment fields are already empty by then,
        // so the send icon disappears.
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
        hideKeyboard();
        // Undoes the disable done in sendComment, which is what lets the user type again after a
        // send finishes.
        ContentEdit.setEnabled(true);
        ContentEdit.setClickable(true);
    }

    private void hideKeyboard(){
        // The keyboard is closed for the window that holds the text field, found through its
        // window token.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ContentEdit.getWindowToken(), 0);
    }

    private void loadMore() {
        // new Handler() binds to the calling thread's looper, here the main thread, so the request
        // and its view updates start on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page index is advanced before the request, so the first call after onCreate
                // resets it to 0 and asks for page 1. A failed request steps the index back, so
                // the next scroll asks for that page again.
                CommentActivity.cPageIndex++;
                GetCommentsEventService(CommentActivity.cPageIndex);
            }

        }, 250);
    }

    /**
     * Requests one page of public comments for cPostId and appends the result to EVENTs; an early
     * return for a missing or invalid user leaves isLoading and cPageIndex as loadMore set them
     * and shows no progress bar.
     */
    private void GetCommentsEventService(int PageIndex) {
        if(cUser == null){
            return;
        }

        if(!SysConstants_TMP.isEmail(cUser.getEmail())){
            return;
        }

        if(!SysConstants_TMP.isUsername(cUser.getUsername())){
            return;
        }

        cProgressBar.setVisibility(View.VISIBLE);
        // Sends the user's authorization, the public-comment event type, the page number and the
        // post id; the remaining zero and null arguments are passed unchanged.
        Call<EventResponse> call = apiInterface.GetEvents(
                cUser.getAuthorization(),
                SysConstants_TMP.SEARCH_EVENT_TYPEs.COMMENT_PUBLIC.toString(),
                PageIndex, 0, 0, null, cPostId, 0
        );

        call.enqueue(new Callback<EventResponse>() {

            @Override
            public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                Log.e("###COMMENT", "--onResponse");
                // Cleared whatever the status code, so scrolling can ask for a page again once
                // this response is in.
                activity.isLoading = false;
                cProgressBar.setVisibility(View.GONE);

                if(response != null){
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }

                // Only status 200 counts as success; any other code steps the page index back in
                // the branch below.
                if (response.code() == 200) {
                    EventResponse mResponse = response.body();
                    if(mResponse != null) {
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());

                        if (mResponse.getMessage() != null) {
                            String cMsg = mResponse.getMessage();
                            Log.e("@", "--cMsg:: " + cMsg);
                            cMsg = APITranslateError.getError(cMsg, resources);
                        }

                        if(mResponse.getEventBeanTMP() != null) {
                            List<EventBean_TMP> cEvent = mResponse.getEventBeanTMP();
                            // An empty page appends nothing but keeps the advanced index; example:
                            // if page 3 comes back empty, cPageIndex stays 3 and the next trigger
                            // at the list end asks for page 4.
                            if (!cEvent.isEmpty()) {
                                // Pages are appended at the end, so the list keeps the order the
                                // server returns within and across pages.
                                EVENTs.addAll(cEvent);
                                Log.e("@", "--cEvent:: " + cEvent.size());
                                cAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                } else {
                    // Steps back so the next trigger requests the same page again; example: a
                    // failed page 2 leaves cPageIndex at 1 and the retry asks for 2.
                    CommentActivity.cPageIndex--;
                    // Default message used when the error body is missing or cannot be parsed;
                    // here the result is only logged.
                    String cError = APITranslateError.getError(null, resources);

                    try {
                        // A null error body or malformed JSON throws and is caught below, leaving
                        // the default message in cError.
                        JsonElement jsonElement = new JsonParser().parse(response.errorBody().string());
                        ErrorResponse eResponse = new Gson().fromJson(jsonElement, ErrorResponse.class);
                        Log.e("@", "--eResponse:: " + eResponse.getStatusCode());
                        Log.e("@", "--eResponse:: " + eResponse.getMessage());
                        cError = APITranslateError.getError(eResponse.getMessage(), resources);

                    }catch (NullPointerException npe){
                        Log.e("@onResponse", "--NullPointerException:: " + npe.toString());
                    }catch (JsonSyntaxException je){
                        Log.e("@onResponse", "--JsonSyntaxException:: " + je.toString());
                    }catch (IOException io) {
                        Log.e("@onResponse", "--IOException:: " + io.toString());
                    }catch (Exception ex) {
                        Log.e("@onResponse", "--Exception:: " + ex.toString());
                    }finally {
                        Log.e("@onResponse", "--cError:: " + cError);
                    }
                }

            }

            @Override
            public void onFailure(Call<EventResponse> call, Throwable t) {
                Log.e("###COMMENT", "--onFailure");
                activity.isLoading = false;
                // Same step back as a non-200 response, so the failed page is requested again on
                // the next scroll to the end.
                CommentActivity.cPageIndex--;
                cProgressBar.setVisibility(View.GONE);
                if(call != null){
                    Log.e("@", "--call:: " + call.toString());
                }
                if(t != null){
                    Log.e("@", "--Throwable:: " + t.toString());
                }
                call.cancel();
            }
        });

    }

    /**
     * Builds the comment from the typed text and attachments and posts it with SetEvents; an
     * attachment is included only when its id, local path and URL are all set, which happens only
     * after its upload method found the file. On success the new events are appended, the list
     * scrolls to them and the form is reset.
     */
    private void AddCommentEventService(){
        IdeaBean_TMP mIdea = new IdeaBean_TMP();
        if(!SysConstants_TMP.isNull(ContentEdit.getText().toString())) {
            mIdea.setContent(ContentEdit.getText().toString());
        }
        // cImageURLs is assigned synchronously by UploadImgToS3, so with sendComment's call order
        // the URL is present even while the transfer is still running.
        if(!SysConstants_TMP.isNull(cImageID) && !SysConstants_TMP.isNull(cImageLocal) && !SysConstants_TMP.isNull(cImageURLs)) {
            mIdea.setImageURLs(cImageURLs);
        }
        if(!SysConstants_TMP.isNull(cVideoID) && !SysConstants_TMP.isNull(cVideoLocal) && !SysConstants_TMP.isNull(cVideoURLs)) {
            mIdea.setVideoURLs(cVideoURLs);
        }
        if(!SysConstants_TMP.isNull(cAudioID) && !SysConstants_TMP.isNull(cAudioLocal) && !SysConstants_TMP.isNull(cAudioURLs)) {
            mIdea.setVideoURLs(cAudioURLs);
        }

        // Returning here skips the request and leaves the field disabled as sendComment left it.
        if(cUser == null){
            return;
        }

        if(!SysConstants_TMP.isEmail(cUser.getEmail())){
            return;
        }

        if(!SysConstants_TMP.isUsername(cUser.getUsername())){
            return;
        }

        // Sends the comment action, the user id, the post id, the attachment URLs and the text;
        // fields that were never set on mIdea are passed as whatever the bean returns for them.
        Call<EventResponse> call = apiInterface.SetEvents(
                cUser.getAuthorization(),
                SysConstants_TMP.EVENT_ACTIONs.COMMENT.toString(),
                cUser.getId(),
                cPostId, 0,
                mIdea.getId(),
                mIdea.getImageURLs(),
                mIdea.getVideoURLs(),
                mIdea.getAudioURLs(),
                mIdea.getContent()
        );

        call.enqueue(new Callback<EventResponse>() {

            @Override
            public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                Log.e("###COMMENT", "--onResponse");

                if(response != null){
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }

                if (response.code() == 200) {
                    EventResponse mResponse = response.body();
                    if(mResponse != null) {
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode() + "");

                        if (mResponse.getMessage() != null) {
                            String cMsg = mResponse.getMessage() + "";
                            Log.e("@", "--cMsg:: " + cMsg);
                            cMsg = APITranslateError.getError(cMsg, resources);
                        }

                        if(mResponse.getEventBeanTMP() != null) {
                            List<EventBean_TMP> cEvent = mResponse.getEventBeanTMP();
                            if (!cEvent.isEmpty()) {
                                // The server's returned events are appended at the end, so the new
                                // comment shows as the last row.
                                EVENTs.addAll(cEvent);
                                Log.e("@", "--cEvent:: " + cEvent.size());
                                cAdapter.notifyDataSetChanged();

                                // setZeroData also runs directly below for every 200 response;
                                // this posted call repeats the same reset on the main looper
                                // afterwards.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setZeroData();
                                    }
                                });

                                // Scrolls to the last index so the newly added comment is visible.
                                cRecyclerView.scrollToPosition(EVENTs.size() - 1);
                            }
                        }

                    }else{
                        // A 200 response with no body is treated as a failure and shows the
                        // generic error text.
                        new ErrorAlert().show(activity, resources, APITranslateError.getError(null, resources));
                    }

                    setZeroData();

                } else {
                    // Default error text, replaced by the translated server message when the error
                    // body parses.
                    String cError = APITranslateError.getError(null, resources);

                    try {
                        JsonElement jsonElement = new JsonParser().parse(response.errorBody().string());
                        ErrorResponse eResponse = new Gson().fromJson(jsonElement, ErrorResponse.class);
                        Log.e("@", "--eResponse:: " + eResponse.getStatusCode() + "");
                        Log.e("@", "--eResponse:: " + eResponse.getMessage() + "");
                        cError = APITranslateError.getError(eResponse.getMessage(), resources);

                    }catch (NullPointerException npe){
                        Log.e("@onResponse", "--NullPointerException:: " + npe.toString());
                    }catch (JsonSyntaxException je){
                        Log.e("@onResponse", "--JsonSyntaxException:: " + je.toString());
                    }catch (IOException io) {
                        Log.e("@onResponse", "--IOException:: " + io.toString());
                    }catch (Exception ex) {
                        Log.e("@onResponse", "--Exception:: " + ex.toString());
                    }finally {
                        Log.e("@onResponse", "--cError:: " + cError);
                        // Running in finally means the form is reset and the alert is shown even
                        // when parsing the error body threw.
                        setZeroData();
                        new ErrorAlert().show(activity, resources,  cError);
                    }


                }

            }

            @Override
            public void onFailure(Call<EventResponse> call, Throwable t) {
                Log.e("###COMMENT", "--onFailure");
                // On a network failure the field is re-enabled but the text and attachments are
                // kept, so the user can send again.
                ContentEdit.setEnabled(true);
                ContentEdit.setClickable(true);
                if(call != null){
                    Log.e("@", "--call:: " + call.toString());
                }
                if(t != null){
                    Log.e("@", "--Throwable:: " + t.toString());
                }
                call.cancel();
                String cError = APITranslateError.getError(null, resources);
                new ErrorAlert().show(activity, resources,  cError);
            }
        });

    }

    /**
     * Disables the field so a second tap cannot send twice before a callback re-enables it; the
     * uploads must run before AddCommentEventService because they set the URL fields it reads.
     */
    private void sendComment(){
        ContentEdit.setEnabled(false);
        ContentEdit.setClickable(false);
        UploadImgToS3();
        UploadVideoToS3();
        AddCommentEventService();
    }

    /**
     * On API 23 and above, checks the camera permissions first: if any is denied it either opens
     * the settings alert, when onRequestPermissionsResult recorded a never-ask permission, or
     * requests the denied ones, and returns without the dialog, so the user taps again after
     * granting. Item 0 opens the gallery and item 1 the camera.
     */
    private void showVideoDialog() {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionUtils_TMP hasPermissionUtils = new PermissionUtils_TMP();
            String[] allPermission = SysConstants_TMP.APP_CAMERA_PERMISSIONS;
            String[] deniedPermissions = hasPermissionUtils.hasPermissions(this.activity, allPermission);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                if(isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils_TMP().goToSettings(this.activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                }else{
                    // Request code 123 is not checked in onRequestPermissionsResult, which handles
                    // any result the same way.
                    requestPermissions(deniedPermissions, 123);
                }
                return;
            }
        }

        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle(resources.getString(com.android.eqra.fobeid.R.string.upload_video));
        String[] pictureDialogItems = {
                resources.getString(com.android.eqra.fobeid.R.string.select_video_from_gallery),
                resources.getString(com.android.eqra.fobeid.R.string.record_video_from_camera)
        };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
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
        pictureDialog.show();
    }

    /**
     * The picked video's content URI comes back in onActivityResult under VIDEO_GALLERY.
     */
    public void chooseVideoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, VIDEO_GALLERY);
    }

    private void takeVideoFromCamera() {
        // The recorded video's URI comes back in onActivityResult under VIDEO_CAMERA.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, VIDEO_CAMERA);
    }

    /**
     * Copies the video at filePath into the app directory as a random id plus ".mp4" and records
     * the id and path; any exception is caught and printed, leaving whatever fields were set
     * before it.
     */
    private void saveVideoToInternalStorage(String filePath) {

        try {
            // The id is set before anything can fail; a null filePath makes new File throw, so
            // cVideoID is set while cVideoLocal keeps its previous value.
            cVideoID = SysConstants_TMP.getBigSecureRandom();

            File currentFile = new File(filePath);
            File wallpaperDirectory = new File(IO_Environment.getAppDirectory(context) + VIDEO_DIRECTORY);
            File newFile = new File(wallpaperDirectory, cVideoID+".mp4");
            Log.e("###COMMENT", "newVideofile  :: " + newFile.getAbsolutePath());
            // The path is recorded before the copy, so if the source is missing it points to a
            // file that does not exist and UploadVideoToS3 later returns at its exists check,
            // leaving the video out of the comment.
            cVideoLocal = newFile.getAbsolutePath();

            if (!wallpaperDirectory.exists()) {
                wallpaperDirectory.mkdirs();
            }

            if (currentFile.exists()) {

                InputStream in = new FileInputStream(currentFile);
                OutputStream out = new FileOutputStream(newFile);

                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually read into the 1 KB buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                Log.e("###COMMENT", "Video file saved successfully.");
            } else {
                Log.e("###COMMENT", "Video saving failed. Source file missing.");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the file path behind a content URI by querying its DATA column and reading the
     * first row; returns null when the resolver gives no cursor.
     */
    public String getVideoPath(Uri imgUri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = this.getContentResolver().query(imgUri, proj, null, null, null);
        if(cursor != null){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }

    /**
     * Same permission gate as showVideoDialog, then offers gallery (item 0) or camera (item 1) for
     * a photo.
     */
    private void showPictureDialog(){
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionUtils_TMP hasPermissionUtils = new PermissionUtils_TMP();
            String[] allPermission = SysConstants_TMP.APP_CAMERA_PERMISSIONS;
            String[] deniedPermissions = hasPermissionUtils.hasPermissions(this.activity, allPermission);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                if(isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils_TMP().goToSettings(this.activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                }else{
                    requestPermissions(deniedPermissions, 123);
                }
                return;
            }
        }

        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle(resources.getString(com.android.eqra.fobeid.R.string.upload_photo));
        String[] pictureDialogItems = {
                resources.getString(com.android.eqra.fobeid.R.string.select_photo_from_gallery),
                resources.getString(com.android.eqra.fobeid.R.string.capture_photo_from_camera)
        };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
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
        pictureDialog.show();
    }

    /**
     * The picked image's URI comes back in onActivityResult under IMAGE_GALLERY.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, IMAGE_GALLERY);
    }

    private void takePhotoFromCamera() {
        // Without an output URI, the camera returns a small bitmap in the "data" extra, which the
        // IMAGE_CAMERA branch reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, IMAGE_CAMERA);
    }

    /**
     * Compresses the bitmap to JPEG in memory, writes it under the app directory as a random id
     * plus ".jpg", records the id and path in the static fields, and asks the media scanner to
     * index it; returns the path, or "" when writing fails.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 90 on the 0 to 100 scale; the whole JPEG is held in memory before any file is
        // opened.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File wallpaperDirectory = new File(IO_Environment.getAppDirectory(context) + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }

        try {
            // The id and path are set before the write, so they stay set even when an IOException
            // follows.
            cImageID = SysConstants_TMP.getBigSecureRandom();
            File f = new File(wallpaperDirectory, cImageID+".jpg");
            Log.e("###COMMENT", "newImagefile  :: " + f.getAbsolutePath());
            cImageLocal = f.getAbsolutePath();

            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            // Scanning makes the saved JPEG visible to gallery apps through MediaStore.
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            Log.e("###COMMENT", "File Saved:: " + f.getAbsolutePath());
            return f.getAbsolutePath();

        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("###COMMENT", "requestCode :: " + requestCode + " , resultCode:: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns before updateSendAction, leaving attachments and the send
        // icon as they were.
        if (resultCode == RESULT_CANCELED) {
            Log.e("###COMMENT", "what :: cancel");
            return;
        }
        if (requestCode == VIDEO_GALLERY) {
            Log.e("###COMMENT", "what :: VIDEO_GALLERY");
            if (data != null) {
                Uri contentURI = data.getData();
                // The path may be null; saveVideoToInternalStorage then fails quietly, while the
                // preview below still plays from the content URI.
                String mPath = getVideoPath(contentURI);
                Log.e("###COMMENT", "VIDEO_GALLERY path :: " + mPath);
                saveVideoToInternalStorage(mPath);
                // The preview uses the content URI, not the copied file, and is started and then
                // stopped after 1000 ms.
                VideoLayout.setVisibility(View.VISIBLE);
                VideoView.setVideoURI(contentURI);
                VideoView.requestFocus();
                VideoView.start();

                // stop the preview after a short moment
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoView.stopPlayback();
                    }
                }, 1000);

            }
        }

        else if (requestCode == VIDEO_CAMERA && data != null) {
            Log.e("###COMMENT", "what :: VIDEO_CAMERA");
            // Like the gallery branch, a null data intent is skipped.
            Uri contentURI = data.getData();
            String mPath = getVideoPath(contentURI);
            Log.e("###COMMENT", "VIDEO_CAMERA path :: " + mPath);
            saveVideoToInternalStorage(mPath);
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

        }

        else if (requestCode == IMAGE_GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // Loads the full-size image from the gallery URI; on failure the preview stays
                    // hidden and nothing is saved.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    String path = saveImage(bitmap);
                    Log.e("###COMMENT", "Image Saved!  " + path);
                    ImageLayout.setVisibility(View.VISIBLE);
                    ImageView.setImageBitmap(bitmap);

                }
                catch (IOException e) {
                    e.printStackTrace();
                    Log.e("###COMMENT", "Failed!");
                }
            }

        }

        else if (requestCode == IMAGE_CAMERA && data != null && data.getExtras() != null) {
            // This is the camera's returned bitmap from the "data" extra, and it is what gets
            // saved and uploaded.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            ImageLayout.setVisibility(View.VISIBLE);
            ImageView.setImageBitmap(bitmap);
            saveImage(bitmap);
            Log.e("###COMMENT", "Image Saved!");
        }
        // Runs for every non-cancelled result so the send icon reflects a newly added image or
        // video.
        updateSendAction();
    }

    /**
     * Builds a Cognito caching credentials provider for the identity pool in US_EAST_1 and passes
     * it on to create the S3 client; onCreate calls it before setTransferUtility.
     */
    public void credentialsProvider() {

        // Initialize the Amazon Cognito credentials provider.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                AWS_POOL_ID, // Identity Pool ID
                Regions.US_EAST_1 // Region
        );

        setAmazonS3Client(credentialsProvider);

    }

    /**
     * Creates the S3 client from the credentials provider and points it at the US_EAST_1 region.
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {

        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);

        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));

    }

    public void setTransferUtility() {
        // Wraps the S3 client in a TransferUtility, which runs the uploads started by the two
        // upload methods.
        transferUtility = new TransferUtility(s3, getApplicationContext());
    }

    /**
     * Returns without uploading when there is no transfer utility, no image id, or no file at
     * cImageLocal; otherwise sets cImageURLs and starts a public-read upload. Example: id "abc"
     * gives the key "abc.jpg" and the URL as the S3 base URL, the bucket, "/" and "abc.jpg".
     */
    public void UploadImgToS3() {
        Log.e("@AWS", "-- UploadImgToS3:::: " + cImageID);
        if(transferUtility == null){
            return;
        }

        if(SysConstants_TMP.isNull(cImageID)){
            return;
        }

        File file = new File(cImageLocal);
        if(!file.exists()){
            return;
        }
        String filename = cImageID + ".jpg";
        // The URL is built and stored before the upload finishes, so AddCommentEventService can
        // send it right away.
        cImageURLs = SysConstants_TMP.EQRA_S3_URL()+AWS_IMAGE_BUCKET+"/"+filename;
        // PublicRead makes the uploaded object readable without credentials, so the stored URL can
        // be opened by other users.
        TransferObserver transferObserver = transferUtility.upload(
                AWS_IMAGE_BUCKET,
                filename,
                file,
                CannedAccessControlList.PublicRead
        );
        transferObserverListener(transferObserver);
        Log.e("@AWS", "-- UploadToS3:::: " + cImageID);

    }

    /**
     * Same flow as UploadImgToS3 for the video: checks the utility, id and file, builds cVideoURLs
     * from bucket and id plus ".mp4", and starts a public-read upload.
     */
    public void UploadVideoToS3() {

        Log.e("@AWS", "-- UploadVideoToS3:::: " + cVideoID);
        if(transferUtility == null){
            return;
        }

        if(SysConstants_TMP.isNull(cVideoID)){
            return;
        }

        File file = new File(cVideoLocal);
        if(!file.exists()){
            return;
        }
        String filename = cVideoID + ".mp4";
        cVideoURLs = SysConstants_TMP.EQRA_S3_URL()+AWS_VIDEO_BUCKET+"/"+filename;
        TransferObserver transferObserver = transferUtility.upload(
                AWS_VIDEO_BUCKET,
                filename,
                file,
                CannedAccessControlList.PublicRead
        );
        transferObserverListener(transferObserver);
        Log.e("@AWS", "-- UploadToS3:::: " + cVideoID);
    }

    /**
     * Attaches a listener that logs state and progress changes and shows the generic error alert
     * on failure; the comment request is not tied to these events and may already have been sent.
     */
    public void transferObserverListener(TransferObserver transferObserver){

        transferObserver.setTransferListener(new TransferListener(){

            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("@AWS", "-- onStateChanged:::: id: " + id + " , state: " + state);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.e("@AWS", "-- onProgressChanged:::: id: " + id + " , bytesCurrent: " + bytesCurrent+ " , bytesTotal: " + bytesTotal);
                // Example: 512 of 2048 bytes gives 25.0, cast to 25; when bytesTotal is 0 and
                // bytesCurrent is 0 the float division gives NaN, which the int cast turns into 0.
                float percentDonef = ((float)bytesCurrent / (float)bytesTotal) * 100;
                int percentDone = (int)percentDonef;
                Log.e("@AWS", "Upload:::::  ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("@AWS", "-- onError:::: id: " + id + " , ex: " + ex.toString());
                // The error alert is shown with the activity, so it appears on this screen even
                // though the comment may already be posted.
                new ErrorAlert().show(activity, resources, APITranslateError.getError(null, resources));
            }

        });
    }

    /**
     * Runs only while no never-ask permission is recorded: for each permission, no rationale plus
     * not granted is taken as "never ask again", and the first such permission is stored so the
     * next attach tap opens the settings alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode+"  permissions: "+ permissions.toString()+"  grantResults: "+ grantResults.toString());
        if (Build.VERSION.SDK_INT >= 23) {
            if(!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                // remember the first permission that was denied with "never ask again"
                for (String per : permissions) {
                    // After a request result, a rationale still being shown means the user denied
                    // without "never ask again"; that permission is only logged.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                        Log.e("###LOGO", "denied::: " + per);
                    } else {
                        if(ActivityCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                            isNeverAsk = true;
                            neverAskPermission = per;
                            Log.e("###LOGO", "set to never ask again::: " + per);
                            // Stops at the first never-ask permission, so only one is recorded for
                            // goToSettings.
                            break;
                        }else{
                            Log.e("###LOGO", "allowed::: " + per);
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void reLoadFont() {

    }

    private void reLoadValues() {

    }

    private void reLoadUI() {

    }

}
