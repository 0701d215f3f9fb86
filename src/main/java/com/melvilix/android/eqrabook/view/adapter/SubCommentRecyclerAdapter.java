/*
 * Shows a list of event records as reply rows with author, relative time, text, first image, first
 * video and like/dislike counts, and sends like or dislike requests from those rows. The
 * constructor keeps the list, builds the API service through APIClient and reads the signed-in
 * user from TempDataBase_TMP into a static field that the request method uses for its id and
 * authorization. onBindViewHolder fills each row through updateUserIcon, updateImages,
 * updateVideos and updateReport, then attaches click listeners. A like or dislike tap runs
 * CallLikeOrDislikePostService, which checks its inputs, disables both buttons and enqueues the
 * call. On a 200 response with a message it changes the shared IdeaBean_TMP flags and counts, then
 * redraws through updateReport.
 */
package com.melvilix.android.eqrabook.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.bumptech.glide.Glide;
import com.melvilix.android.eqrabook.api.APIClient;
import com.melvilix.android.eqrabook.api.APIInterface;
import com.melvilix.android.eqrabook.api.response.ErrorResponse;
import com.melvilix.android.eqrabook.model.EventBean_TMP;
import com.melvilix.android.eqrabook.model.IdeaBean_TMP;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.SysConstants_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.eqrabook.view.activity.ShowImageActivity;
import com.melvilix.android.eqrabook.view.activity.ShowVideoActivity;
import com.melvilix.android.eqrabook.view.activity.SpamActivity;
import com.melvilix.android.tasmee.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows are the event objects of the list given to the constructor; the adapter holds that same
 * list rather than a copy, so later edits to it appear only after the caller notifies the adapter.
 */
public class SubCommentRecyclerAdapter extends RecyclerView.Adapter<SubCommentRecyclerAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but without attaching lets the row get the parent's layout
        // params while RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_subcomment_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The context comes from the row view, and the menu, image and video taps cast it to
        // Activity, so the list must sit in an Activity context.
        final Context cContext = holder.itemView.getContext();
        cContext.getResources();

        // A null entry in the list hides the whole row and skips the rest of binding. Because rows
        // are recycled, the layout is shown again when the holder is reused for a non-null event.
        final EventBean_TMP cEvent = cEvents.get(position);
        if (cEvent == null) {

            holder.MainLayout.setVisibility(View.GONE);

            return;
        }
        holder.MainLayout.setVisibility(View.VISIBLE);

        // The user and idea objects are read here without checks, so every non-null event must
        // carry both.
        holder.Username.setText(cEvent.getUserBean().getUsername());
        holder.CreatedAt.setText(SysConstants_TMP.timeAgoInWords(cEvent.getCreatedAt()));
        holder.Content.setText(cEvent.getIdeaBean().getContent());

        updateUserIcon(cContext, cEvent.getUserBean(), holder.UserIcon);
        updateImages(cContext, cEvent.getIdeaBean(), holder.imgOne);
        updateVideos(cContext, cEvent.getIdeaBean(), holder.videoOne);

        // The views are copied into final locals so the anonymous listeners and the network
        // callback can capture them; those callbacks hold these exact views, not the adapter
        // position.
        final AppCompatTextView copyCountLikeText = holder.CountLike;
        final AppCompatTextView copyCountDislikeText = holder.CountDislike;
        final AppCompatImageView copyCountLikeIcon = holder.CountLikeIcon;
        final AppCompatImageView copyCountDislikeIcon = holder.CountDislikeIcon;
        final AppCompatTextView copyLikeBtn = holder.likeBtn;
        final AppCompatTextView copyDislikeBtn = holder.dislikeBtn;

        // Each bind redraws counts and button colours from the current idea state, which
        // overwrites whatever an earlier event left on a recycled row.
        updateReport(copyCountLikeText, copyCountDislikeText, copyCountLikeIcon, copyCountDislikeIcon, copyLikeBtn, copyDislikeBtn, cEvent.getIdeaBean(), cContext);

        // Both buttons pass the same captured event and views, differing only in the action
        // string; changes the callback makes to that event stay in the list item and survive
        // scrolling.
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallLikeOrDislikePostService(cContext, cEvent, SysConstants_TMP.INTERACION_TYPEs.LIKE.toString(), copyCountLikeText, copyCountDislikeText, copyCountLikeIcon, copyCountDislikeIcon, copyLikeBtn, copyDislikeBtn);
            }
        });

        holder.dislikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallLikeOrDislikePostService(cContext, cEvent, SysConstants_TMP.INTERACION_TYPEs.DISLIKE.toString(), copyCountLikeText, copyCountDislikeText, copyCountLikeIcon, copyCountDislikeIcon, copyLikeBtn, copyDislikeBtn);
            }
        });

        holder.MenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(cContext, view);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.idea_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int cActionID = item.getItemId();
                        // Only the spam item is handled: it opens SpamActivity with the event's
                        // action, user id, event id and idea id, using request code 10. Any other
                        // item returns false, so the click is left to other handlers.
                        if (cActionID == R.id.spamItem) {

                            Intent mainIntent = new Intent(cContext, SpamActivity.class);
                            mainIntent.putExtra(".EXTRA_ACTION", cEvent.getAction());
                            mainIntent.putExtra(".EXTRA_USER_ID", cEvent.getUserId());
                            mainIntent.putExtra(".EXTRA_EVENT_ID", cEvent.getId());
                            mainIntent.putExtra(".EXTRA_IDEA_ID", cEvent.getIdeaId());
                            ((Activity) cContext).startActivityForResult(mainIntent, 10);

                            return true;
                        }

                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Static, so one user is shared by every adapter instance, and each construction overwrites it
     * with the user stored at that moment.
     */
    private static UserBean_TMP cUser;
    private List<EventBean_TMP> cEvents;
    private APIInterface apiInterface;

    public SubCommentRecyclerAdapter(List<EventBean_TMP> cEvents) {
        this.cEvents = cEvents;

        this.apiInterface = APIClient.getClient().create(APIInterface.class);

        cUser = TempDataBase_TMP.getUserBean();
    }

    /**
     * Each child is looked up once by id so binding avoids repeated searches; the row layout must
     * contain every one of these ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayoutCompat MainLayout;

        private final AppCompatImageView MenuBtn;

        private final AppCompatTextView Username;
        private final AppCompatTextView CreatedAt;

        private final AppCompatImageView UserIcon;
        private final AppCompatTextView Content;

        private final AppCompatTextView CountLike;
        private final AppCompatTextView CountDislike;

        private final AppCompatImageView CountLikeIcon;
        private final AppCompatImageView CountDislikeIcon;

        private final AppCompatImageView imgOne;
        private final RelativeLayout videoOne;

        private final AppCompatTextView likeBtn;
        private final AppCompatTextView dislikeBtn;

        ViewHolder(View itemView) {
            super(itemView);

            MainLayout = itemView.findViewById(R.id.MainLayoutSUBCOMMENT);

            MenuBtn = itemView.findViewById(R.id.MenuBtnSUBCOMMENT);

            Username = itemView.findViewById(R.id.usernameSUBCOMMENT);
            CreatedAt = itemView.findViewById(R.id.createdAtSUBCOMMENT);

            UserIcon = itemView.findViewById(R.id.userIconSUBCOMMENT);
            Content = itemView.findViewById(R.id.contentSUBCOMMENT);

            CountLike = itemView.findViewById(R.id.countLikeValueSUBCOMMENT);
            CountDislike = itemView.findViewById(R.id.countDislikeValueSUBCOMMENT);

            CountLikeIcon = itemView.findViewById(R.id.countLikeIconSUBCOMMENT);
            CountDislikeIcon = itemView.findViewById(R.id.countDislikeIconSUBCOMMENT);

            imgOne = itemView.findViewById(R.id.imgSUBCOMMENT);
            videoOne = itemView.findViewById(R.id.videoSUBCOMMENT);

            likeBtn = itemView.findViewById(R.id.likeBtnSUBCOMMENT);
            dislikeBtn = itemView.findViewById(R.id.dislikeBtnSUBCOMMENT);
        }
    }

    /**
     * Shared by binding and by the response callback. A count's label and icon are shown only when
     * the count is above zero, so countLikes 0 hides both like views while 3 shows "3". The like
     * text turns blue when liked and the dislike text red when disliked; otherwise each is black.
     */
    private void updateReport(final AppCompatTextView CountLikeText, final AppCompatTextView CountDislikeText, final AppCompatImageView CountLikeIcon, final AppCompatImageView CountDislikeIcon, final AppCompatTextView LikeBtnView, final AppCompatTextView DislikeBtnView, IdeaBean_TMP cIdeaBean, Context cContext) {

        CountLikeText.setText(cIdeaBean.getCountLikes() + "");
        if (cIdeaBean.getCountLikes() > 0) {
            CountLikeText.setVisibility(View.VISIBLE);
            CountLikeIcon.setVisibility(View.VISIBLE);
        } else {
            CountLikeText.setVisibility(View.GONE);
            CountLikeIcon.setVisibility(View.GONE);
        }

        CountDislikeText.setText(cIdeaBean.getCountDislikes() + "");
        if (cIdeaBean.getCountDislikes() > 0) {
            CountDislikeText.setVisibility(View.VISIBLE);
            CountDislikeIcon.setVisibility(View.VISIBLE);
        } else {
            CountDislikeText.setVisibility(View.GONE);
            CountDislikeIcon.setVisibility(View.GONE);
        }

        if (cIdeaBean.isLiked()) {
            LikeBtnView.setTextColor(ContextCompat.getColor(cContext, com.android.eqra.fobeid.R.color.blue));
        } else {
            LikeBtnView.setTextColor(ContextCompat.getColor(cContext, R.color.black));
        }

        if (cIdeaBean.isDisliked()) {
            DislikeBtnView.setTextColor(ContextCompat.getColor(cContext, R.color.red));
        } else {
            DislikeBtnView.setTextColor(ContextCompat.getColor(cContext, R.color.black));
        }
    }

    /**
     * A valid image URL takes priority. Otherwise a gender that fails isUserGender gives the
     * unknown-user icon, and FEMALE or MALE pick their own icons. A gender that passes the check
     * but matches neither string loads nothing, leaving the view's current drawable.
     */
    private void updateUserIcon(Context cContext, UserBean_TMP cUserBean, AppCompatImageView imageView) {

        if (SysConstants_TMP.isImageURLs(cUserBean.getImageURL())) {
            showImageURL(cContext, imageView, cUserBean.getImageURL());
        } else {

            if (!SysConstants_TMP.isUserGender(cUserBean.getGender())) {

                showImageRes(cContext, imageView, R.mipmap.ic_b_unknown_user);
            } else {

                if ((cUserBean.getGender() != null) && (cUserBean.getGender().equals(SysConstants_TMP.USER_GENDERs.FEMALE.toString()))) {
                    showImageRes(cContext, imageView, R.mipmap.ic_b_female_user);
                } else if ((cUserBean.getGender() != null) && (cUserBean.getGender().equals(SysConstants_TMP.USER_GENDERs.MALE.toString()))) {
                    showImageRes(cContext, imageView, R.mipmap.ic_b_male_user);
                }
            }
        }
    }

    /**
     * Only the first URL parsed from the idea's image field is shown; for a field holding two
     * URLs, index 0 loads. The view is hidden when the idea is null, the field fails isImageURLs
     * or parsing returns null.
     */
    private void updateImages(Context cContext, IdeaBean_TMP cIdeaBean, AppCompatImageView imageView) {

        if (cIdeaBean == null) {
            imageView.setVisibility(View.GONE);
            return;
        }

        if (!SysConstants_TMP.isImageURLs(cIdeaBean.getImageURLs())) {
            imageView.setVisibility(View.GONE);
            return;
        }

        String[] cImageURLs = SysConstants_TMP.getImageURLs(cIdeaBean.getImageURLs());
        if (cImageURLs == null) {
            imageView.setVisibility(View.GONE);
            return;
        } else {
            // Visibility is set back explicitly because a recycled row may have been hidden for an
            // earlier event.
            imageView.setVisibility(View.VISIBLE);
        }

        showImageURL(cContext, imageView, cImageURLs[0]);
    }

    /**
     * Works like updateImages for the video field: only the first parsed URL is used, and the
     * layout is hidden when the idea, the check or the parse fails.
     */
    private void updateVideos(final Context cContext, IdeaBean_TMP cIdeaBean, RelativeLayout videoLayout) {

        if (cIdeaBean == null) {
            videoLayout.setVisibility(View.GONE);
            return;
        }

        if (!SysConstants_TMP.isVideoURLs(cIdeaBean.getVideoURLs())) {
            videoLayout.setVisibility(View.GONE);
            return;
        }

        String[] cVideoURLs = SysConstants_TMP.getVideoURLs(cIdeaBean.getVideoURLs());
        if (cVideoURLs == null) {
            videoLayout.setVisibility(View.GONE);
            return;
        }

        final String cURL = cVideoURLs[0];

        videoLayout.setVisibility(View.VISIBLE);

        // The listener is replaced on every bind so the captured URL always belongs to the row's
        // current event; a tap opens ShowVideoActivity with request code 352.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mainIntent = new Intent(cContext, ShowVideoActivity.class);
                mainIntent.putExtra(".EXTRA_VIDEO_URL", cURL);
                ((Activity) cContext).startActivityForResult(mainIntent, 352);
            }
        });
    }

    /**
     * Glide scales the image to fit inside the view and shows a fallback drawable when loading
     * fails. The same method serves the avatar, so a URL avatar also opens ShowImageActivity with
     * request code 351 when tapped.
     */
    private void showImageURL(final Context cContext, AppCompatImageView imageView, final String cURL) {

        Glide.with(cContext).load(cURL).fitCenter().error(com.android.eqra.fobeid.R.drawable.ic_about_app).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mainIntent = new Intent(cContext, ShowImageActivity.class);
                mainIntent.putExtra(".EXTRA_IMAGE_URL", cURL);
                ((Activity) cContext).startActivityForResult(mainIntent, 351);
            }
        });
    }

    private void showImageRes(Context cContext, AppCompatImageView imageView, int resID) {

        // Local resources go through Glide too, cropped to fill the view, so avatars follow the
        // same loading path as URL images.
        Glide.with(cContext).load(Integer.valueOf(resID)).centerCrop().error(com.android.eqra.fobeid.R.drawable.ic_about_app).into(imageView);
    }

    @Override
    public int getItemCount() {
        // The count includes null entries, which are bound as hidden rows rather than skipped.
        return cEvents.size();
    }

    /**
     * Returns without a request for a null event, idea id 0, user id 0, an action that
     * isInterActionType rejects, or a reaction the idea already has; tapping like on an
     * already-liked idea does nothing, so there is no way to undo a reaction here.
     */
    private void CallLikeOrDislikePostService(final Context cContext, final EventBean_TMP cEvent, final String cAction, final AppCompatTextView CountLikeText, final AppCompatTextView CountDislikeText, final AppCompatImageView CountLikeIcon, final AppCompatImageView CountDislikeIcon, final AppCompatTextView LikeBtn, final AppCompatTextView DislikeBtn) {

        if (cEvent == null) {
            return;
        }

        if (cEvent.getIdeaId() == 0) {
            return;
        }

        if (cUser.getId() == 0) {
            return;
        }

        if (!SysConstants_TMP.isInterActionType(cAction)) {
            return;
        }

        if (SysConstants_TMP.isNull(cAction)) {
            return;
        }

        if ((cAction.equals(SysConstants_TMP.INTERACION_TYPEs.LIKE.toString())) && (cEvent.getIdeaBean().isLiked())) {
            return;
        }

        if ((cAction.equals(SysConstants_TMP.INTERACION_TYPEs.DISLIKE.toString())) && (cEvent.getIdeaBean().isDisliked())) {
            return;
        }

        // The request carries the user's authorization, the action string, the user id and the
        // idea id.
        final Call<ErrorResponse> call = apiInterface.LikeOrDislikeIdea(cUser.getAuthorization(), cAction, cUser.getId(), cEvent.getIdeaId());

        // Both buttons stay disabled until onResponse or onFailure runs, so a second tap cannot
        // send an overlapping request.
        LikeBtn.setEnabled(false);
        DislikeBtn.setEnabled(false);

        call.enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {

                LikeBtn.setEnabled(true);
                DislikeBtn.setEnabled(true);

                // Only a 200 with a non-null message changes local state, and counts are adjusted
                // in place instead of being reloaded. Example: likes 2, dislikes 1, disliked true;
                // a successful LIKE gives liked true, likes 3, disliked false and dislikes 0.
                if (response.code() == 200) {

                    ErrorResponse errorResponse = response.body();
                    if ((errorResponse != null) && (errorResponse.getMessage() != null)) {

                        String cErrorMsg = errorResponse.getMessage();

                        if (cAction.equals(SysConstants_TMP.INTERACION_TYPEs.LIKE.toString())) {

                            new SoundUtil().like(cContext);

                            cEvent.getIdeaBean().setLiked(true);
                            cEvent.getIdeaBean().setCountLikes(cEvent.getIdeaBean().getCountLikes() + 1);

                            if (cEvent.getIdeaBean().isDisliked()) {

                                cEvent.getIdeaBean().setDisliked(false);
                                // The decrement is guarded so a count never drops below zero.
                                if (cEvent.getIdeaBean().getCountDislikes() > 0) {
                                    cEvent.getIdeaBean().setCountDislikes(cEvent.getIdeaBean().getCountDislikes() - 1);
                                }
                            }
                            LikeBtn.setTextColor(ContextCompat.getColor(cContext, com.android.eqra.fobeid.R.color.blue));
                            DislikeBtn.setTextColor(ContextCompat.getColor(cContext, R.color.black));

                        } else if (cAction.equals(SysConstants_TMP.INTERACION_TYPEs.DISLIKE.toString())) {

                            new SoundUtil().like(cContext);

                            cEvent.getIdeaBean().setDisliked(true);
                            cEvent.getIdeaBean().setCountDislikes(cEvent.getIdeaBean().getCountDislikes() + 1);

                            if (cEvent.getIdeaBean().isLiked()) {

                                cEvent.getIdeaBean().setLiked(false);
                                if (cEvent.getIdeaBean().getCountLikes() > 0) {
                                    cEvent.getIdeaBean().setCountLikes(cEvent.getIdeaBean().getCountLikes() - 1);
                                }
                            }
                            LikeBtn.setTextColor(ContextCompat.getColor(cContext, R.color.black));
                            DislikeBtn.setTextColor(ContextCompat.getColor(cContext, R.color.red));
                        }

                        // Redraws from the changed bean, which also updates count visibility, for
                        // example showing the like views once likes rise from 0 to 1.
                        updateReport(CountLikeText, CountDislikeText, CountLikeIcon, CountDislikeIcon, LikeBtn, DislikeBtn, cEvent.getIdeaBean(), cContext);
                    }

                } else {
                    // For any other status the error body is parsed into an ErrorResponse;
                    // failures while reading or parsing are caught, and the row keeps its previous
                    // state.
                    try {

                        JsonParser parser = new JsonParser();
                        JsonElement mElement = parser.parse(response.errorBody().string());

                        ErrorResponse cError = new Gson().fromJson(mElement, ErrorResponse.class);

                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {

                // On a network failure the buttons are enabled again and no counts or flags
                // change.
                LikeBtn.setEnabled(true);
                DislikeBtn.setEnabled(true);

                call.cancel();
            }
        });
    }
}
