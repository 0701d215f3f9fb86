/*
 * Shows a paged list of events fetched for one post and comment ID pair, and lets the user post a
 * new one with text plus an optional picture and video. onCreate reads both IDs from the launching
 * intent, builds the S3 client and transfer helper, binds the views and starts the first page
 * load. After that, scrolling to the last fully visible item loads the next page. Sending disables
 * the text field, starts the S3 uploads (which record each attachment's public URL at once) and
 * then posts the event with those URLs. The event list, page index, IDs and attachment fields are
 * static, so they outlive one instance; the list is emptied on leaving and the attachment fields
 * are reset in onCreate and after each send.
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

import androidx.annotation.NonNull;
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
import com.melvilix.android.eqrabook.view.adapter.SubCommentRecyclerAdapter;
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
 * Because the list and the paging fields are static, a fresh instance sees whatever an earlier one
 * left behind. That is why onCreate fetches only when EVENTs is empty, and why both exit paths
 * clear the list.
 */
public class SubCommentActivity extends AppCompatActivity {
    /**
     * Guards paging so that only one page request is in flight. It is set true before loadMore and
     * set back to false in both network callbacks, and onScrolled ignores scrolling while it is
     * true.
     */
    boolean isLoading=false;
    private SubCommentActivity activity;
    private Context context;
    private static Resources resources;
    private Bundle bundle;
    private Typeface mFont;
    private APIInterface apiInterface;
    private static UserBean_TMP cUser;
    private SubCommentRecyclerAdapter cAdapter;
    /**
     * Shared with the adapter, which is built on this same list object. Clearing or appending
     * here, followed by notifyDataSetChanged, is how the screen's rows change.
     */
    private static List<EventBean_TMP> EVENTs=new ArrayList<>();
    private ProgressBar cProgressBar;
    private RecyclerView cRecyclerView;

    private AppCompatImageView AddImgBtn,AddVideoBtn;
    /**
     * Each attachment is tracked by a random ID, a local file path and, once its upload starts, a
     * public URL. The send path includes a URL only when all three are non-empty.
     */
    private static String cContent,
            cImageURLs,cVideoURLs,cAudioURLs,
            cImageLocal,cVideoLocal,cAudioLocal,
            cImageID,cVideoID,cAudioID;
    private AppCompatEditText ContentEdit;
    private RelativeLayout ImageLayout,VideoLayout;
    private AppCompatImageView ImageView;
    private android.widget.VideoView VideoView;
    private FloatingActionButton ImageDelete,VideoDelete;

    private Toolbar toolbar;
    private DrawerLayout MainLayout;

    /**
     * cPageIndex holds the last page requested. A failed request steps it back by one, so the next
     * scroll asks for the same page again.
     */
    private static int LatestIndex=0,cPageIndex=1,cCommentId=0,cPostId=0;

    /**
     * Empties the static list before leaving so that the next opening of this screen sees it empty
     * and loads page one again. The toolbar's up arrow does the same work.
     */
    @Override
    public void onBackPressed() {
        EVENTs.clear();
        EVENTs=new ArrayList<>();
        if(cAdapter!=null){
            cAdapter.notifyDataSetChanged();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Log.e("###SUBCOMMENT", "-onResume");
        super.onResume();
    }

    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadValues() {


    }

    private void reLoadUI() {

    }

    private void reLoadFont() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters. The S3 client must exist before setTransferUtility wraps it,
        // and the first load is posted with a delay so that the views it touches are bound by the
        // time it runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eqrabook_sub_comment);
        activity =SubCommentActivity.this;
        context=SubCommentActivity.this.getApplicationContext();
        resources=getResources();
        bundle=getIntent().getExtras();
        mFont = Typeface.createFromAsset(this.getResources().getAssets(), SysConstants.FONT_ARABIC);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        cUser= TempDataBase_TMP.getUserBean();
        // Attachment fields are static, so any pick left over from an earlier screen is dropped.
        cImageLocal="";
        cVideoLocal="";
        cAudioLocal="";
        cImageID="";
        cVideoID="";
        cAudioID="";
        cImageURLs="";
        cVideoURLs="";
        cAudioURLs="";

        // Both IDs start at zero and are overwritten from the extras. The keys are read exactly as
        // written, with the leading dot, and Bundle.getInt returns 0 for a missing key.
        cPostId=0;
        cCommentId=0;
        // With no extras there is nothing to show, so the screen is closed.
        if(activity.bundle!=null){
            cPostId=bundle.getInt(".EXTRA_POST_ID");
            cCommentId=bundle.getInt(".EXTRA_COMMENT_ID");
            Log.e("###SUBCOMMENT", "-cPostId :: "+ cPostId);
            Log.e("###SUBCOMMENT", "-cCommentId :: "+ cCommentId);
            // Pages are fetched only when no earlier instance left events in the static list.
            // cPageIndex is set to 0 because loadMore adds one before requesting, which makes the
            // first request ask for page 1.
            if(EVENTs.isEmpty()) {
                cPageIndex = 0;
                activity.isLoading = true;
                loadMore();
            }
        }else{
            Log.e("###SUBCOMMENT", "-bundle null");
            finish();
        }

        // credentialsProvider creates s3, and setTransferUtility reads it, so these two calls must
        // stay in this order.
        credentialsProvider();
        setTransferUtility();

        // Views are bound here, after loadMore was queued. Its 250 ms delay means the progress bar
        // and adapter already exist when the request starts.
        initialComponents();
        setActions();


    }

    private void initialComponents() {
        MainLayout = (DrawerLayout) findViewById(R.id.MainLayoutSUBCOMMENT);

        toolbar= (Toolbar) findViewById(R.id.toolbarSUBCOMMENT);
        setTitle(com.android.eqra.fobeid.R.string.show_replies);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Behaves like the back button: it clears the shared list and notifies the adapter before
        // finishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVENTs.clear();
                EVENTs=new ArrayList<>();
                if(cAdapter!=null){
                    cAdapter.notifyDataSetChanged();
                }
                finish();
            }
        });


        cRecyclerView= (RecyclerView) findViewById(R.id.recyclerViewSUBCOMMENT);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        cRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the static list itself, so later addAll calls on EVENTs show up
        // after notifyDataSetChanged.
        cAdapter=new SubCommentRecyclerAdapter(EVENTs);
        cRecyclerView.setAdapter(cAdapter);
        cProgressBar= (ProgressBar) findViewById(R.id.progressBarAddCommentInclude);
        AddImgBtn= (AppCompatImageView) findViewById(R.id.AddImgBtnAddCommentInclude);
        AddVideoBtn= (AppCompatImageView) findViewById(R.id.AddVideoBtnAddCommentInclude);
        ContentEdit= (AppCompatEditText) findViewById(R.id.ContentEditAddCommentInclude);
        ContentEdit.requestFocus();
        ImageLayout=(RelativeLayout)findViewById(R.id.ImageLayoutAddCommentInclude);
        ImageView=(AppCompatImageView)findViewById(R.id.ImageViewAddCommentInclude);
        ImageDelete=(FloatingActionButton)findViewById(R.id.ImageDeleteAddCommentInclude);

        VideoLayout=(RelativeLayout)findViewById(R.id.VideoLayoutAddCommentInclude);
        VideoView =(VideoView)findViewById(R.id.VideoViewAddCommentInclude);
        VideoDelete=(FloatingActionButton)findViewById(R.id.VideoDeleteAddCommentInclude);

        // Both preview areas start hidden and are shown only after onActivityResult has stored a
        // picked image or video.
        ImageLayout.setVisibility(View.GONE);
        VideoLayout.setVisibility(View.GONE);

    }

    private void setActions() {
        // Implements endless paging. When the last row becomes fully visible, and no load is
        // running, the next page is requested.
        cRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager=(LinearLayoutManager) recyclerView.getLayoutManager();
                // Returns while a page is loading, so repeated scroll events cannot queue
                // duplicate requests for the same page.
                if(activity.isLoading){
                    return;
                }
                // An empty list would make the target position -1, so the check is skipped.
                if(EVENTs.isEmpty()){
                    return;
                }
                // At the bottom of the list object
                if (manager!=null && manager.findLastCompletelyVisibleItemPosition() == EVENTs.size() - 1) {
                    // Example: with 10 events, the next page is requested once position 9 is
                    // completely visible. isLoading is set before the delayed request so that
                    // further scrolls are ignored.
                    activity.isLoading=true;
                    Log.e("onScroll", "###COMMENT--Last Completely Visible Item ");
                    loadMore();
                }
            }
        });
        // Treats a finger lift over the right-hand compound drawable, the send icon, as a send.
        // When updateSendAction has removed the icon, index 2 is null, the NullPointerException is
        // caught and the tap does nothing.
        ContentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The hit area is the strip of icon width at the field's right edge.
                        // Example: with the right edge at 1000 and an icon 64 wide, a lift at 936
                        // or beyond sends.
                        if(event.getRawX() >= (ContentEdit.getRight() - ContentEdit.getCompoundDrawables()[2].getBounds().width())) {
                            Log.e("###COMMENT", "--onTouch DRAWABLE_RIGHT");
                            sendComment();
                        }
                    }
                } catch (NullPointerException e) {
                    //Image not found!
                }
                // Returning false lets the field keep its normal touch handling, such as cursor
                // placement and focus.
                return false;
            }
        });
        // Each change to the text re-evaluates whether the send icon should be shown.
        ContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendAction();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clears both the image ID and the local path, so UploadImgToS3 skips the image and the
        // send payload leaves it out. The file already saved on disk is left in place.
        ImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cImageLocal="";
                cImageID="";
                ImageView.setImageBitmap(null);
                activity.ImageLayout.setVisibility(View.GONE);
                updateSendAction();
            }
        });
        // Same as the image delete: it clears the video's ID and path, drops the preview and
        // updates the send icon.
        VideoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cVideoLocal="";
                cVideoID="";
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
     * The presence of the send icon is what makes sending possible, because the touch listener
     * needs the right drawable.
     */
    private void updateSendAction() {
        if(ContentEdit==null){
            return;
        }
        // The icon is shown when there is text, an image or a video; the audio fields are not
        // considered. Example: empty text with a saved image still shows the icon.
        if(SysConstants_TMP.isNull(cImageLocal) && SysConstants_TMP.isNull(cVideoLocal)
                && SysConstants_TMP.isNull(ContentEdit.getText().toString())){
            ContentEdit.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
        }else{
            ContentEdit.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.mipmap.ic_b_send, 0);
        }
    }


    /**
     * Resets every attachment field and the form after a send attempt. It also undoes the
     * disabling done in sendComment, so the field accepts input again.
     */
    private void setZeroData() {
        cImageURLs="";
        cVideoURLs="";
        cAudioURLs="";
        cContent="";
        cImageLocal="";
        cVideoLocal="";
        cAudioLocal="";
        cImageID="";
        cVideoID="";
        cAudioID="";

        ContentEdit.setText(null);
        cImageLocal="";
        cImageID="";
        ImageView.setImageBitmap(null);
        activity.ImageLayout.setVisibility(View.GONE);
        cVideoLocal="";
        cVideoID="";
        VideoView.setVideoURI(null);
        VideoView.requestFocus();
        activity.VideoLayout.setVisibility(View.GONE);
        updateSendAction();
        hideKeyboard();
        // sendComment disabled the field, so it has to be enabled again here or no new text could
        // be typed.
        ContentEdit.setEnabled(true);
        ContentEdit.setClickable(true);
    }

    /**
     * Hides the soft keyboard using the edit field's window token, so it works while that field is
     * attached to the window.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ContentEdit.getWindowToken(), 0);
    }

    /**
     * Requests the next page after 250 ms on the handler of the calling thread, which is the main
     * thread here. The callbacks later update views from that same thread.
     */
    private void loadMore() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Writes the static index before the call, so a failure callback can step it back
                // with SubCommentActivity.cPageIndex--.
                cPageIndex=cPageIndex + 1;
                GetSubCommentsEventService(cPageIndex,cPostId,cCommentId);

            }
        }, 250);
    }

    /**
     * The cPageIndex parameter shadows the static field, which is why the callbacks name the
     * static field with the class prefix when they roll it back.
     */
    private void GetSubCommentsEventService(final int cPageIndex, int cPostId, int cCommentId) {

        // Without a user whose email and username pass validation, no request is sent.
        if(cUser==null)return;
        if(!SysConstants_TMP.isEmail(cUser.getEmail()))return;
        if(!SysConstants_TMP.isUsername(cUser.getUsername()))return;
        cProgressBar.setVisibility(View.VISIBLE);



        // The search-only arguments are passed as neutral values, a null search string and zero
        // durations, so the query is driven only by event type, page and the two IDs.
        String EVENT_TYPE= SysConstants_TMP.SEARCH_EVENT_TYPEs.SUBCOMMENT_PUBLIC.toString();
        String SEARCH_UTF8=null;
        int SEARCH_MIN_DURATION=0;
        int SEARCH_MAX_DURATION=0;

        // Retrofit's enqueue runs the request in the background and delivers the callbacks on the
        // main thread, which is why they can touch the progress bar and adapter directly.
        apiInterface.GetEvents(cUser.getAuthorization(),
                            EVENT_TYPE, cPageIndex,
                SEARCH_MIN_DURATION, SEARCH_MAX_DURATION, SEARCH_UTF8,
                            cPostId, cCommentId).enqueue(new Callback<EventResponse>() {
            @Override
            public void onResponse(@NonNull Call<EventResponse> call, @NonNull Response<EventResponse> response) {
                Log.e("###SUBCOMMENT", "--onResponse");
                // Cleared first so that every outcome below, success or error, allows the next
                // scroll to trigger paging again.
                activity.isLoading=false;
                cProgressBar.setVisibility(View.GONE);
                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }
                // Only HTTP 200 appends events. Other success codes fall into the error branch,
                // which steps the page index back, logs the translated message and shows no alert.
                if (response.code() == 200) {

                    EventResponse mResponse = response.body();
                    if (mResponse != null) {

                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());
                        if (mResponse.getMessage() != null) {
                            String cMsg = mResponse.getMessage();
                            Log.e("@", "--cMsg:: " + cMsg);
                            String cMessage = APITranslateError.getError(cMsg,
                                    resources);
                        }
                        if (mResponse.getEventBeanTMP() != null) {
                            List<EventBean_TMP> cEvent = mResponse.getEventBeanTMP();
                            // An empty page appends nothing and leaves cPageIndex advanced, so
                            // further scrolling asks for the page after it.
                            if(!cEvent.isEmpty()){
                                EVENTs.addAll(cEvent);
                                Log.e("@", "--cEvent:: " + cEvent.size());
                                cAdapter.notifyDataSetChanged();
                            }
                                    }
                    } else {
                        // A 200 response with no body counts as an error and shows the generic
                        // translated message in an alert.
                        String cError = APITranslateError.getError(null,
                                resources);
                        ErrorAlert errorAlert = new ErrorAlert();
                        errorAlert.show(activity, resources,
                                cError);
                    }
                } else {
                    // Rolls back the page that was just requested. Example: a page 3 request that
                    // gets a 500 leaves cPageIndex at 2, so the next bottom scroll asks for page 3
                    // again.
                    SubCommentActivity.cPageIndex--;
                    String cError = APITranslateError.getError(null,
                            resources);
                    try {
                        JsonParser parser = new JsonParser();
                        // The error body is parsed as JSON into ErrorResponse so that its message
                        // can be translated. A missing body or a non-JSON body lands in the catch
                        // blocks, and the generic message stays in cError.
                        JsonElement mJson = parser.parse(response.errorBody().string());
                        Gson gson = new Gson();
                        ErrorResponse eResponse = gson.fromJson(mJson, ErrorResponse.class);
                        Log.e("@", "--eResponse:: " + eResponse.getStatusCode());
                        Log.e("@", "--eResponse:: " + eResponse.getMessage());
                        String eMessage = eResponse.getMessage();
                        cError = APITranslateError.getError(eMessage,
                                resources);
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
            public void onFailure(@NonNull Call<EventResponse> call, @NonNull Throwable t) {
                Log.e("###SUBCOMMENT", "--onFailure");
                activity.isLoading=false;
                // A transport failure also rolls the page back, and unlike the non-200 branch it
                // shows an alert.
                SubCommentActivity.cPageIndex--;
                cProgressBar.setVisibility(View.GONE);
                if (call != null) {
                    Log.e("@", "--call:: " + call.toString());
                }
                if (t != null) {
                    Log.e("@", "--Throwable:: " + t.toString());
                }
                call.cancel();
                String cError = APITranslateError.getError(null,
                        resources);
                // The alert carries the generic text from getError(null, ...), because a failure
                // here has no server message.
                ErrorAlert errorAlert = new ErrorAlert();
                errorAlert.show(activity, resources,
                        cError);
            }
        });







    }

    /**
     * Posts the new event using the current text and whatever attachment URLs the uploads have
     * already recorded. The payload is assembled before the user checks run, so an invalid user
     * still returns without sending anything.
     */
    private void AddCommentEventService() {
        IdeaBean_TMP mIdeaBean_TMP= new IdeaBean_TMP();
        // Content is set only for non-empty text, so an attachment-only send leaves it unset.
        if(!SysConstants_TMP.isNull(ContentEdit.getText().toString()))mIdeaBean_TMP.setContent(ContentEdit.getText().toString());
        // An image URL is sent only when its ID, local path and URL are all set. The URL exists
        // only after UploadImgToS3 has found the file and started the upload.
        if(!SysConstants_TMP.isNull(cImageID) && !SysConstants_TMP.isNull(cImageLocal) && !SysConstants_TMP.isNull(cImageURLs))mIdeaBean_TMP.setImageURLs(cImageURLs);
        if(!SysConstants_TMP.isNull(cVideoID) && !SysConstants_TMP.isNull(cVideoLocal) && !SysConstants_TMP.isNull(cVideoURLs))mIdeaBean_TMP.setVideoURLs(cVideoURLs);
        if(!SysConstants_TMP.isNull(cAudioID) && !SysConstants_TMP.isNull(cAudioLocal) && !SysConstants_TMP.isNull(cAudioURLs))mIdeaBean_TMP.setVideoURLs(cAudioURLs);

        // On these early returns the field stays disabled from sendComment, because nothing here
        // re-enables it.
        if(cUser==null)return;
        if(!SysConstants_TMP.isEmail(cUser.getEmail()))return;
        if(!SysConstants_TMP.isUsername(cUser.getUsername()))return;

        String EVENT_TYPE= SysConstants_TMP.EVENT_ACTIONs.SUBCOMMENT.toString();
        // The event carries the user ID, the post ID and the comment ID this screen was opened
        // with, and the attachment URLs and content that were set on the bean.
        apiInterface.SetEvents(cUser.getAuthorization(),
                            EVENT_TYPE, cUser.getId(), cPostId, cCommentId, mIdeaBean_TMP.getId(),
                mIdeaBean_TMP.getImageURLs(),
                mIdeaBean_TMP.getVideoURLs(),
                mIdeaBean_TMP.getAudioURLs(),
                mIdeaBean_TMP.getContent()).enqueue(new Callback<EventResponse>() {
            @Override
            public void onResponse(@NonNull Call<EventResponse> call, @NonNull Response<EventResponse> response) {
                Log.e("###COMMENT", "--onResponse");
                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }
                // Any 200 response resets the form, with or without events in the body. Any other
                // code shows the translated server message, or the generic one, and also resets
                // the form.
                if (response.code() == 200) {

                    EventResponse mResponse = response.body();
                    if (mResponse != null) {

                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());
                        if (mResponse.getMessage() != null) {
                            String cMsg = mResponse.getMessage();
                            Log.e("@", "--cMsg:: " + cMsg);
                            String cMessage = APITranslateError.getError(cMsg,
                                    resources);
                        }
                        if (mResponse.getEventBeanTMP() != null) {
                            List<EventBean_TMP> cEvent = mResponse.getEventBeanTMP();
                            // The new event from the server is appended to the end of the list,
                            // and the list then scrolls to it.
                            if(!cEvent.isEmpty()){
                                EVENTs.addAll(cEvent);
                                Log.e("@", "--cEvent:: " + cEvent.size());
                                cAdapter.notifyDataSetChanged();
                                // The reset is posted to the main looper so that it runs after
                                // this callback finishes.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        //UI thread stuff goes here
                                        setZeroData();
                                    }
                                });

                                // Shows the event that was just added, which sits at the end of
                                // the list.
                                cRecyclerView.scrollToPosition(EVENTs.size()- 1);
                            }
                        }
                    } else {
                        String cError = APITranslateError.getError(null,
                                resources);
                        ErrorAlert errorAlert = new ErrorAlert();
                        errorAlert.show(activity, resources,
                                cError);
                    }
                    // Runs for every 200 response, including an empty body, so the form is always
                    // cleared once the server has accepted the call.
                    setZeroData();
                } else {
                    // The server's error message is parsed the same way as in
                    // GetSubCommentsEventService. The finally block still resets the form and
                    // shows the alert, whichever catch ran.
                    String cError = APITranslateError.getError(null,
                            resources);
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement mJson = parser.parse(response.errorBody().string());
                        Gson gson = new Gson();
                        ErrorResponse eResponse = gson.fromJson(mJson, ErrorResponse.class);
                        Log.e("@", "--eResponse:: " + eResponse.getStatusCode());
                        Log.e("@", "--eResponse:: " + eResponse.getMessage());
                        String eMessage = eResponse.getMessage();
                        cError = APITranslateError.getError(eMessage,
                                resources);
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
                        // Clearing the form here drops the user's text and attachments even though
                        // the post was rejected.
                        setZeroData();
                        ErrorAlert errorAlert = new ErrorAlert();
                        errorAlert.show(activity, resources,
                                cError);
                                }
                }
            }

            @Override
            public void onFailure(@NonNull Call<EventResponse> call, @NonNull Throwable t) {
                Log.e("###COMMENT", "--onFailure");
                // On a transport failure only the field is re-enabled. The text and attachments
                // are kept, so the user can tap send again.
                ContentEdit.setEnabled(true);
                ContentEdit.setClickable(true);

                if (call != null) {
                    Log.e("@", "--call:: " + call.toString());
                }
                if (t != null) {
                    Log.e("@", "--Throwable:: " + t.toString());
                }
                call.cancel();
                String cError = APITranslateError.getError(null,
                        resources);
                ErrorAlert errorAlert = new ErrorAlert();
                errorAlert.show(activity, resources,
                        cError);
            }
        });


    }

    /**
     * The order here is required. Each upload sets its public URL field synchronously before the
     * transfer begins, and AddCommentEventService reads those fields straight away, without
     * waiting for the uploads to finish.
     */
    private void sendComment() {
        ContentEdit.setEnabled(false);
        ContentEdit.setClickable(false);
        // Disabling first keeps the text from changing between the uploads and the post, and stops
        // the send icon from being tapped again.
        UploadImgToS3();
        UploadVideoToS3();
        AddCommentEventService();
    }

    private static final String IMAGE_DIRECTORY = "/eqrabook";
    /**
     * Request codes that onActivityResult uses to tell the four pick or capture flows apart. Each
     * one must stay distinct.
     */
    private int GALLERY = 901, CAMERA = 902;
    private int VIDEO_GALLERY = 903, VIDEO_CAMERA = 904;
    private static final String VIDEO_DIRECTORY = "/eqrabook";
    /**
     * Kept so that goToSettings can receive the previous dialog when it builds a new one.
     */
    private static AlertDialog goToSettingsAlert;
    /**
     * Set by onRequestPermissionsResult when a permission was denied with no rationale to show.
     * The next picker tap then offers the settings screen instead of asking again.
     */
    private static boolean isNeverAsk=false;
    private static String neverAskPermission="";


    /**
     * On Android M and later, any denied camera permission stops the picker from opening on this
     * tap. The user either gets a system request or a settings prompt, and has to tap again once
     * access is granted.
     */
    private void showVideoDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] deniedPermissions = new PermissionUtils_TMP().hasPermissions(activity,
                    SysConstants_TMP.APP_CAMERA_PERMISSIONS);
            if (deniedPermissions!=null && deniedPermissions.length>0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                // The settings prompt is used only once per flagging. Both flags are cleared, so a
                // later tap falls back to a normal permission request.
                if(isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk=false;
                    goToSettingsAlert = new PermissionUtils_TMP().goToSettings(activity,
                            goToSettingsAlert,
                            neverAskPermission);
                    neverAskPermission="";
                }
                else{
                    // The result comes back in onRequestPermissionsResult with request code 123.
                    requestPermissions(deniedPermissions,123);
                }
                return;
            }
        }
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle(resources.getString(com.android.eqra.fobeid.R.string.upload_video));
        String[] pictureDialogItems = {
                resources.getString(com.android.eqra.fobeid.R.string.select_video_from_gallery),
                resources.getString(com.android.eqra.fobeid.R.string.record_video_from_camera)};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item order matches the array above: index 0 is the gallery and index 1
                        // is the camera.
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
     * Opens the system video picker. The chosen URI comes back in onActivityResult under
     * VIDEO_GALLERY.
     */
    public void chooseVideoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, VIDEO_GALLERY);

    }

    /**
     * Starts the camera in video mode. The result is handled under VIDEO_CAMERA.
     */
    private void takeVideoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, VIDEO_CAMERA);

    }

    /**
     * Copies the picked video into the app directory under a new random ID with an .mp4 extension.
     * cVideoID and cVideoLocal are set before the copy, so a missing source still leaves them set,
     * and the upload later finds no file and skips. A null path returns before either is set.
     */
    private void saveVideoToInternalStorage(String filePath) {
        if (filePath == null) return;
        try {
            cVideoID = SysConstants_TMP.getBigSecureRandom();
            File currentFile = new File(filePath);
            String extension = ".mp4";

            // Videos go into the same subfolder of the app directory as images, named by the
            // random ID.
            File wallpaperDirectory = new File(IO_Environment.getAppDirectory(context) + VIDEO_DIRECTORY);

            File newfile = new File(wallpaperDirectory, cVideoID + extension);
            Log.e("###COMMENT", "newVideofile  :: " + newfile.getAbsolutePath());
            cVideoLocal = newfile.getAbsolutePath();

            // The directory is created before the stream is opened, because FileOutputStream
            // cannot create missing parent folders.
            if (!wallpaperDirectory.exists()) {
                wallpaperDirectory.mkdirs();
            }
            // When the source is missing, nothing is written, and UploadVideoToS3 later finds no
            // file and skips the upload.
            if (currentFile.exists()) {

                InputStream in = new FileInputStream(currentFile);
                OutputStream out = new FileOutputStream(newfile);

                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                
                Log.e("###COMMENT", "Video file saved successfully.");
            } else {
                Log.e("###COMMENT", "Video saving failed. Source file missing.");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a content URI to a file path through the media DATA column. Only the first row is
     * read, and the method returns null when the resolver returns no cursor.
     */
    public String getVideoPath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // A null path from here makes saveVideoToInternalStorage return early, so the preview
        // appears but no video ID is set and no upload happens.
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Same permission gate and two-item dialog as showVideoDialog, but for photos. Index 0 opens
     * the image gallery and index 1 opens the photo camera.
     */
    private void showPictureDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] deniedPermissions = new PermissionUtils_TMP().hasPermissions(activity,
                    SysConstants_TMP.APP_CAMERA_PERMISSIONS);
            if (deniedPermissions!=null && deniedPermissions.length>0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                if(isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk=false;
                    goToSettingsAlert = new PermissionUtils_TMP().goToSettings(activity,
                            goToSettingsAlert,
                            neverAskPermission);
                    neverAskPermission="";
                }
                else{
                    requestPermissions(deniedPermissions,123);
                }
                return;
            }
        }
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle(resources.getString(com.android.eqra.fobeid.R.string.upload_photo));
        String[] pictureDialogItems = {
                resources.getString(com.android.eqra.fobeid.R.string.select_photo_from_gallery),
                resources.getString(com.android.eqra.fobeid.R.string.capture_photo_from_camera)};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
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
     * Opens the image picker. The result returns under GALLERY.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);

    }

    /**
     * Uses the basic capture intent with no output file, so onActivityResult receives only the
     * small bitmap in the data extra.
     */
    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);

    }

    /**
     * Saves a bitmap as a JPEG under a new random ID and records that ID and path for the upload.
     * It returns the absolute path, or an empty string when writing fails.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is compressed into memory at quality 90 first, so the file write below is a
        // single call.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File wallpaperDirectory = new File(IO_Environment.getAppDirectory(context) + IMAGE_DIRECTORY);

        if (!wallpaperDirectory.exists()) {

            wallpaperDirectory.mkdirs();
        }

        try {

            // The ID and path are set before the write. If createNewFile or the write throws, they
            // still point at a file that may be missing or empty.
            cImageID = SysConstants_TMP.getBigSecureRandom();

            File myFile = new File(wallpaperDirectory, cImageID + ".jpg");

            Log.e("###COMMENT", "newImagefile  :: " + myFile.getAbsolutePath());
            cImageLocal = myFile.getAbsolutePath();

            myFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(myFile);
            fo.write(bytes.toByteArray());
            // Registers the new file with the media scanner as image/jpeg so that the gallery can
            // see it.
            MediaScannerConnection.scanFile(this, new String[]{myFile.getPath()}, new String[]{"image/jpeg"}, null);
            fo.close();
            Log.e("###COMMENT", "File Saved:: " + myFile.getAbsolutePath());
            return myFile.getAbsolutePath();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Reached only after an IOException. The caller at the GALLERY branch logs this empty path
        // as if the save succeeded.
        return "";
    }

    /**
     * Routes each pick or capture result by request code to the matching save and preview step,
     * then refreshes the send icon.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("###COMMENT", "requestCode :: " + requestCode + " , resultCode:: " + resultCode );
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before updateSendAction, so the send icon keeps its previous
        // state.
        if (resultCode == RESULT_CANCELED) {
            Log.e("###COMMENT", "what :: " + "cancel");
            return;
        }
        else{
            if (requestCode == VIDEO_GALLERY) {
                Log.e("###COMMENT", "what :: " + "VIDEO_GALLERY");
                if (data != null) {
                    Uri contentURI = data.getData();

                    // The picked video is copied into app storage, which sets the ID and local
                    // path used by UploadVideoToS3.
                    String selectedVideoPath = getVideoPath(contentURI);
                    Log.e("###COMMENT", "VIDEO_GALLERY path :: " + selectedVideoPath);

                    saveVideoToInternalStorage(selectedVideoPath);

                    VideoLayout.setVisibility(View.VISIBLE);

                    // The preview plays the original content URI, not the copied file.
                    VideoView.setVideoURI(contentURI);

                    VideoView.requestFocus();
                    // Plays for about one second and then stops, so the preview shows a frame
                    // without playing the whole clip.
                    VideoView.start();
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoView.stopPlayback();
                        }
                    }, 1000);

                }
            } else if (requestCode == VIDEO_CAMERA && data != null) {
                Log.e("###COMMENT", "what :: " + "VIDEO_CAMERA");

                // Like the gallery branch, a null data intent is skipped.
                Uri contentURI = data.getData();
                String selectedVideoPath = getVideoPath(contentURI);
                Log.e("###COMMENT", "VIDEO_CAMERA path :: " + selectedVideoPath);

                saveVideoToInternalStorage(selectedVideoPath);

                VideoLayout.setVisibility(View.VISIBLE);
                VideoView.setVideoURI(contentURI);

                VideoView.requestFocus();
                VideoView.start();
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoView.stopPlayback();
                    }
                }, 1000);


            } else
            if (requestCode == GALLERY) {
                if (data != null) {
                    Uri contentURI = data.getData();
                    try {
                        // Loads the full-size bitmap from the picked URI. An IOException skips
                        // both the save and the preview.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                        String path = saveImage(bitmap);
                        Log.e("###COMMENT", "Image Saved!  "+ path);
                        ImageLayout.setVisibility(View.VISIBLE);
                        ImageView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("###COMMENT", "Failed!");
                    }
                }

            } else if (requestCode == CAMERA && data != null && data.getExtras() != null) {
                // The camera returns only a thumbnail in the data extra, so the saved and uploaded
                // image is that small bitmap.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                ImageLayout.setVisibility(View.VISIBLE);
                ImageView.setImageBitmap(thumbnail);

                saveImage(thumbnail);
                Log.e("###COMMENT", "Image Saved!");
            }
        }

        // Runs after every handled or unmatched non-cancelled result, so the icon reflects the
        // attachment just added.
        updateSendAction();
    }





    
    // ---------------------------- AWS -------------------------------

    private static final String AWS_POOL_ID="YOUR_COGNITO_IDENTITY_POOL_ID";
    private static final String AWS_IMAGE_BUCKET="eqrabook-upload-images";
    private static final String AWS_VIDEO_BUCKET="eqrabook-upload-videos";
    private static final String AWS_AUDIO_BUCKET="eqrabook-upload-audios";

    /**
     * Both are created in onCreate. UploadImgToS3 and UploadVideoToS3 return early while
     * transferUtility is still null.
     */
    private AmazonS3 s3=null;
    private TransferUtility transferUtility=null;

    /**
     * Builds a Cognito identity credentials provider for the US East 1 region and hands it to
     * setAmazonS3Client. It must run before setTransferUtility.
     */
    public void credentialsProvider(){

        CognitoCachingCredentialsProvider mCredentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                AWS_POOL_ID, // Identity pool ID
                Regions.US_EAST_1 // Region
        );
        setAmazonS3Client(mCredentialsProvider);

    }

    /**
     * The client is pinned to the same region as the credentials, so requests go to buckets in US
     * East 1.
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider){

        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);

        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));

    }

    /**
     * Wraps the current s3 client. If it ran before setAmazonS3Client, it would wrap null.
     */
    public void setTransferUtility(){

        transferUtility = new TransferUtility(s3, getApplicationContext());

    }

    /**
     * Starts an asynchronous public-read upload of the saved image and records its final URL right
     * away. It does nothing without a transfer helper, an image ID or the file on disk.
     */
    public void UploadImgToS3() {

        Log.e("@AWS", "-- UploadImgToS3:::: " + cImageID);

        if (transferUtility == null) {
            return;
        }
        // An empty ID means no image was picked, or the pick was deleted.
        if (SysConstants_TMP.isNull(cImageID)) {
            return;
        }
        // Checks that the file saveImage recorded is actually on disk before uploading it.
        File mFile_imgIO = new File(cImageLocal);
        if (!mFile_imgIO.exists()) {
            return;
        }
        // The key reuses the random ID. Example: ID abc gives key abc.jpg, and the URL becomes
        // EQRA_S3_URL() followed by the image bucket, a slash and abc.jpg.
        String cKey = cImageID+".jpg";
        String cBaseUrl = SysConstants_TMP.EQRA_S3_URL()
                + AWS_IMAGE_BUCKET
                + "/"
                + cKey;
        // The URL is stored before the transfer completes, so AddCommentEventService sends it even
        // if the upload later fails. onError only shows an alert.
        cImageURLs = cBaseUrl;
        TransferObserver observer = transferUtility.upload(
                AWS_IMAGE_BUCKET,      /* The bucket to upload to */
                cKey,     /* The key for the uploaded object */
                mFile_imgIO,        /* The file where the data to upload exists */
                CannedAccessControlList.PublicRead     /* Access rights of the uploaded object */
        );
        // Attaches the logging and error listener to this transfer.
        transferObserverListener(observer);

        Log.e("@AWS", "-- UploadToS3:::: " + cImageID);

    }

    /**
     * Video counterpart of UploadImgToS3: the same three guards, the video bucket and an .mp4 key
     * built from cVideoID.
     */
    public void UploadVideoToS3() {

        Log.e("@AWS", "-- UploadVideoToS3:::: " + cVideoID);

        if (transferUtility == null) {
            return;
        }
        if (SysConstants_TMP.isNull(cVideoID)) {
            return;
        }
        File mFile_videoIO = new File(cVideoLocal);
        if (!mFile_videoIO.exists()) {
            return;
        }
        String cKey = cVideoID+".mp4";
        String cBaseUrl = SysConstants_TMP.EQRA_S3_URL()
                + AWS_VIDEO_BUCKET
                + "/"
                + cKey;
        // As with images, the URL is set before the upload finishes, so the comment post that
        // follows can include it.
        cVideoURLs = cBaseUrl;
        TransferObserver observer = transferUtility.upload(
                AWS_VIDEO_BUCKET,      /* The bucket to upload to */
                cKey,     /* The key for the uploaded object */
                mFile_videoIO,        /* The file where the data to upload exists */
                CannedAccessControlList.PublicRead     /* Access rights of the uploaded object */
        );
        transferObserverListener(observer);

        Log.e("@AWS", "-- UploadToS3:::: " + cVideoID);

    }

    /**
     * Logs state and progress for a transfer and shows the generic error alert if the upload
     * fails.
     */
    public void transferObserverListener(TransferObserver transferObserver){

        transferObserver.setTransferListener(new TransferListener(){

            @Override
            public void onStateChanged(int id, TransferState state) {

                Log.e("@AWS", "-- onStateChanged:::: "
                        + "id: " + id
                        + " , state: " + state);

            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                Log.e("@AWS", "-- onProgressChanged:::: "
                        + "id: " + id
                        + " , bytesCurrent: " + bytesCurrent
                        + " , bytesTotal: " + bytesTotal);

                // Example: 512 of 2048 bytes gives 25. When bytesTotal is 0 and bytesCurrent is 0,
                // the float division gives NaN, and the int cast turns that into 0.
                int percentage= (int)(bytesCurrent/(float)bytesTotal*100);

                Log.e("@AWS", "Upload:::::  ID:"+id+" bytesCurrent: "+bytesCurrent+" bytesTotal: "+bytesTotal +" "+percentage + "%");


            }

            @Override
            public void onError(int id, Exception ex) {

                Log.e("@AWS", "-- onError:::: "
                        + "id: " + id
                        + " , ex: " + ex.toString());
                // The alert uses the generic message; the exception text goes only to the log.
                new ErrorAlert().show(activity, resources, APITranslateError.getError(null, resources));
            }

        });


    }


    /**
     * Flags the first permission that is denied without a rationale, which Android reports when
     * the user chose not to be asked again. The next picker tap then offers the settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        Log.e("###LOGO","--onRequestPermissionsResult "+
                "requestCode: "+requestCode+
                "  permissions: "+permissions.toString()+
                "  grantResults: "+grantResults.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs only when nothing is already flagged, so one flagged permission stays in place
            // until a picker tap uses it.
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String permission : permissions) {
                    // A rationale being available means a plain denial, so that permission is only
                    // logged and the loop moves on.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        Log.e("###LOGO", "denied::: " + permission);
                    } else {
                        //Get a specific permission's grantResults
                        int grantResult;
                        grantResult = ActivityCompat.checkSelfPermission(this, permission);
                        // The loop stops at the first such permission, so only one name is kept in
                        // neverAskPermission even if several qualify.
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            isNeverAsk = true;
                            neverAskPermission = permission;

                            Log.e("###LOGO", "set to never ask again::: " + permission);
                            break;
                        }
                        Log.e("###LOGO", "allowed::: " + permission);
                    }
                }
            }
        }
        // The super call runs last, after the flags are set, whatever the result was.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

}
