/*
 * Binds a list of comment events to RecyclerView rows and handles the actions each row offers.
 * onCreateViewHolder inflates a row, and the ViewHolder looks up its views once. onBindViewHolder
 * fills those views from the event's user and idea, and hands avatar, media and counter display to
 * helper methods. Tapping like or dislike sends a Retrofit request through the adapter's API
 * interface; on a 200 reply with a message it updates the idea's flags and counts in place and
 * redraws the counters with the same helper used at bind time. Reply, show-replies, media and the
 * spam menu item open other activities with startActivityForResult, so rows must be hosted in an
 * Activity context.
 */
package com.melvilix.android.eqrabook.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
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
import com.melvilix.android.eqrabook.view.activity.SubCommentActivity;
import com.melvilix.android.tasmee.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentRecyclerAdapter extends RecyclerView.Adapter<CommentRecyclerAdapter.ViewHolder> {

    /**
     * Static, so every adapter instance shares it, and each constructor call replaces it with the
     * user from TempDataBase_TMP. The like/dislike request reads its id and authorization value
     * from here.
     */
    private static UserBean_TMP cUser = null;
    /**
     * Created per adapter from the Retrofit client; only CallLikeOrDislikePostService uses it.
     */
    private APIInterface apiInterface = null;

    /**
     * Backing list, held by reference. Entries may be null, and a null entry binds to a hidden
     * row.
     */
    private List<EventBean_TMP> cEvents;

    public CommentRecyclerAdapter(List<EventBean_TMP> events) {
        this.cEvents = events;
        this.apiInterface = APIClient.getClient().create(APIInterface.class);
        this.cUser = TempDataBase_TMP.getUserBean();
    }

    @NonNull
    @Override
    public CommentRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout's own layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_comment_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The context comes from the row view, so it is whatever the RecyclerView was inflated
        // with. The click handlers below cast it to Activity, and a non-Activity context would
        // fail there with ClassCastException.
        final Context cContext = holder.itemView.getContext();
        final Resources cRes = cContext.getResources();
        final EventBean_TMP cEvent = cEvents.get(position);
        // Null entries act as placeholders: the row is hidden and no listeners are set. The
        // VISIBLE call after this block is needed because a recycled holder may have been hidden
        // by an earlier null entry.
        if (cEvent == null) {
            holder.MainLayout.setVisibility(RelativeLayout.GONE);
            return;
        }
        holder.MainLayout.setVisibility(RelativeLayout.VISIBLE);

        // From here on the event must carry non-null user and idea beans. Only the media helpers
        // check the idea for null.
        holder.Username.setText(cEvent.getUserBean().getUsername());
        holder.CreatedAt.setText(SysConstants_TMP.timeAgoInWords(cEvent.getCreatedAt()));
        holder.Content.setText(cEvent.getIdeaBean().getContent());

        updateUserIcon(cContext, cEvent.getUserBean(), holder.UserIcon);
        updateImages(cContext, cEvent.getIdeaBean(), holder.imgOne);
        updateVideos(cContext, cEvent.getIdeaBean(), holder.videoOne);

        // Show replies button only when there are replies
        long nextEventsCount = cEvent.getIdeaBean().getCountNextEvents();
        if (nextEventsCount > 0) {
            // Label, bullet and count; for 3 replies this is the show_replies string followed by "
            // • 3".
            holder.ShowRepliesBtn.setText(""+cRes.getString(com.android.eqra.fobeid.R.string.show_replies)+" \u2022 "+nextEventsCount);
            holder.ShowRepliesBtn.setVisibility(AppCompatTextView.VISIBLE);
        } else {
            holder.ShowRepliesBtn.setVisibility(AppCompatTextView.GONE);
        }

        // Copied into final locals so the anonymous listeners can capture them. The same views go
        // to updateReport now and again later from the network callback.
        final AppCompatTextView CountCommentText = holder.CountComment;
        final AppCompatTextView CountLikeText = holder.CountLike;
        final AppCompatTextView CountDislikeText = holder.CountDislike;
        final AppCompatImageView CountCommentIcon = holder.CountCommentIcon;
        final AppCompatImageView CountLikeIcon = holder.CountLikeIcon;
        final AppCompatImageView CountDislikeIcon = holder.CountDislikeIcon;
        final AppCompatTextView LikeBtn = holder.likeBtn;
        final AppCompatTextView DislikeBtn = holder.dislikeBtn;
        // Draws the counters and button colors from the idea's current values.
        // CallLikeOrDislikePostService calls it again after a successful request.
        updateReport(CountCommentText, CountLikeText, CountDislikeText,
                CountCommentIcon, CountLikeIcon, CountDislikeIcon,
                LikeBtn, DislikeBtn, cEvent.getIdeaBean(),
                cContext);

        // Listeners are replaced on every bind, so a recycled row always acts on the event it
        // currently shows.
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallLikeOrDislikePostService(cContext, cEvent, SysConstants_TMP.INTERACION_TYPEs.LIKE.toString(),
                        CountCommentText, CountLikeText, CountDislikeText,
                        CountCommentIcon, CountLikeIcon, CountDislikeIcon,
                        LikeBtn, DislikeBtn);
            }
        });
        // Same path as like with the DISLIKE action string; the shared handler decides which
        // counters move.
        holder.dislikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallLikeOrDislikePostService(cContext, cEvent, SysConstants_TMP.INTERACION_TYPEs.DISLIKE.toString(),
                        CountCommentText, CountLikeText, CountDislikeText,
                        CountCommentIcon, CountLikeIcon, CountDislikeIcon,
                        LikeBtn, DislikeBtn);
            }
        });
        // Reply and show-replies open the same screen with the same post and comment ids. Request
        // code 10 comes back to the host's onActivityResult.
        holder.replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSubCommentActivity = new Intent(cContext, SubCommentActivity.class);
                intentSubCommentActivity.putExtra(".EXTRA_POST_ID", cEvent.getPostId());
                intentSubCommentActivity.putExtra(".EXTRA_COMMENT_ID", cEvent.getId());
                ((Activity) cContext).startActivityForResult(intentSubCommentActivity, 10);
            }
        });
        holder.ShowRepliesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSubCommentActivity = new Intent(cContext, SubCommentActivity.class);
                intentSubCommentActivity.putExtra(".EXTRA_POST_ID", cEvent.getPostId());
                intentSubCommentActivity.putExtra(".EXTRA_COMMENT_ID", cEvent.getId());
                ((Activity) cContext).startActivityForResult(intentSubCommentActivity, 10);
            }
        });
        // The popup is rebuilt from idea_menu on each tap. Only spamItem is handled; other items
        // return false, so the menu does not treat them as consumed.
        holder.MenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(cContext, view);
                popupMenu.getMenuInflater().inflate(R.menu.idea_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.spamItem:

                                // Passes the event's action, author id, event id and idea id so
                                // the report screen can identify what is being reported.
                                Intent intentSpamActivity = new Intent(cContext, SpamActivity.class);
                                intentSpamActivity.putExtra(".EXTRA_ACTION", cEvent.getAction());
                                intentSpamActivity.putExtra(".EXTRA_USER_ID", cEvent.getUserId());
                                intentSpamActivity.putExtra(".EXTRA_EVENT_ID", cEvent.getId());
                                intentSpamActivity.putExtra(".EXTRA_IDEA_ID", cEvent.getIdeaId());
                                ((Activity)cContext).startActivityForResult(intentSpamActivity, 10);

                                return true;

                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Sets each counter's text and hides both the text and its icon when the count is zero, so 0
     * leaves no badge while 2 shows "2" with its icon. Button colors follow the idea's flags: blue
     * when liked, red when disliked, black otherwise. It only reads the idea, so calling it again
     * after the flags change is enough to refresh the row.
     */
    private void updateReport(final AppCompatTextView   CountCommentText,
                              final AppCompatTextView   CountLikeText,
                              final AppCompatTextView   CountDislikeText,
                              final AppCompatImageView CountCommentIcon,
                              final AppCompatImageView     CountLikeIcon,
                              final AppCompatImageView CountDislikeIcon,
                              final AppCompatTextView              LikeBtn,
                              final AppCompatTextView           DislikeBtn,
                              final IdeaBean_TMP cIdea,
                              final Context cContext) {
        // Comment REPORT
        CountCommentText.setText(""+cIdea.getCountNextEvents());
        // The comment count uses getCountNextEvents, the same value that drives the show-replies
        // button in onBindViewHolder.
        if (cIdea.getCountNextEvents() > 0) {
            CountCommentText.setVisibility(AppCompatTextView.VISIBLE);
            CountCommentIcon.setVisibility(AppCompatImageView.VISIBLE);
        } else {
            CountCommentText.setVisibility(AppCompatTextView.GONE);
            CountCommentIcon.setVisibility(AppCompatImageView.GONE);
        }

        // Like REPORT
        CountLikeText.setText(""+cIdea.getCountLikes());
        if (cIdea.getCountLikes() > 0) {
            CountLikeText.setVisibility(AppCompatTextView.VISIBLE);
            CountLikeIcon.setVisibility(AppCompatImageView.VISIBLE);
        } else {
            CountLikeText.setVisibility(AppCompatTextView.GONE);
            CountLikeIcon.setVisibility(AppCompatImageView.GONE);
        }

        // Disike REPORT
        CountDislikeText.setText(""+cIdea.getCountDislikes());
        if (cIdea.getCountDislikes() > 0) {
            CountDislikeText.setVisibility(AppCompatTextView.VISIBLE);
            CountDislikeIcon.setVisibility(AppCompatImageView.VISIBLE);
        } else {
            CountDislikeText.setVisibility(AppCompatTextView.GONE);
            CountDislikeIcon.setVisibility(AppCompatImageView.GONE);
        }

        // Like color
        if (cIdea.isLiked()) {
            LikeBtn.setTextColor(ContextCompat.getColor(cContext, com.android.eqra.fobeid.R.color.blue));
        } else {
            LikeBtn.setTextColor(ContextCompat.getColor(cContext, R.color.black));
        }
        // Disike color
        if (cIdea.isDisliked()) {
            DislikeBtn.setTextColor(ContextCompat.getColor(cContext, R.color.red));
        } else {
            DislikeBtn.setTextColor(ContextCompat.getColor(cContext, R.color.black));
        }
    }
    /**
     * Picks the avatar in this order: the image URL if SysConstants_TMP accepts it; otherwise the
     * unknown-user icon when the gender fails the check; otherwise the female or male icon. If the
     * gender passes the check but equals neither value, no image is loaded in this call. The cUser
     * parameter shadows the static field, so this reads the comment author and not the signed-in
     * user.
     */
    private void updateUserIcon(final Context cContext,
                                final UserBean_TMP cUser,
                                final AppCompatImageView UserIcon) {
        if (SysConstants_TMP.isImageURLs(cUser.getImageURL())) {
            showImageURL(cContext, UserIcon, cUser.getImageURL());
        } else {
            if (!SysConstants_TMP.isUserGender(cUser.getGender())) {
                showImageRes(cContext, UserIcon, R.mipmap.ic_b_unknown_user);
            } else {
                if (cUser.getGender() != null && cUser.getGender().equals(SysConstants_TMP.USER_GENDERs.FEMALE.toString())) {
                    showImageRes(cContext, UserIcon, R.mipmap.ic_b_female_user);
                } else if (cUser.getGender() != null && cUser.getGender().equals(SysConstants_TMP.USER_GENDERs.MALE.toString())) {
                    showImageRes(cContext, UserIcon, R.mipmap.ic_b_male_user);
                }
            }
        }
    }
    /**
     * Shows only the first URL returned by SysConstants_TMP.getImageURLs. The view is hidden when
     * the idea is null, has no accepted URLs, or parsing returns null. When the image is shown,
     * showImageURL also makes a tap on it open the full image.
     */
    private void updateImages(final Context cContext,
                              final IdeaBean_TMP idea,
                              final AppCompatImageView imgOne) {
        if (idea != null && SysConstants_TMP.isImageURLs(idea.getImageURLs())) {
            String[] cImages = SysConstants_TMP.getImageURLs(idea.getImageURLs());
            if (cImages == null) {
                imgOne.setVisibility(AppCompatImageView.GONE);
                return;
            }
            imgOne.setVisibility(AppCompatImageView.VISIBLE);
            showImageURL(cContext, imgOne, cImages[0]);
        } else {
            imgOne.setVisibility(AppCompatImageView.GONE);
        }
    }
    /**
     * Mirrors updateImages for video. The video block is shown when a first URL is available, and
     * tapping it opens ShowVideoActivity with that URL and request code 352. The URL is held in a
     * final local so the listener keeps this bind's value.
     */
    private void updateVideos(final Context cContext,
                              final IdeaBean_TMP idea,
                              final RelativeLayout videoOne) {
        if (idea != null && SysConstants_TMP.isVideoURLs(idea.getVideoURLs())) {
            String[] cVideos = SysConstants_TMP.getVideoURLs(idea.getVideoURLs());
            if (cVideos == null) {
                videoOne.setVisibility(AppCompatImageView.GONE);
                return;
            }
            final String cURL = cVideos[0];
            videoOne.setVisibility(RelativeLayout.VISIBLE);
            videoOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentShowVideoActivity = new Intent(cContext, ShowVideoActivity.class);
                    intentShowVideoActivity.putExtra(".EXTRA_VIDEO_URL", cURL);
                    ((Activity)cContext).startActivityForResult(intentShowVideoActivity, 352);
                }
            });
        } else {
            videoOne.setVisibility(RelativeLayout.GONE);
        }
    }
    /**
     * Loads a remote image with fitCenter and falls back to ic_about_app on error. It then makes
     * the view open ShowImageActivity with the same URL and request code 351. It is used both for
     * avatars and for post images.
     */
    private void showImageURL(final Context cContext,
                              final AppCompatImageView cImageView,
                              final String cURL) {
        Glide.with(cContext)
                .load(cURL)
                .fitCenter()
                .error(com.android.eqra.fobeid.R.drawable.ic_about_app)
                .into(cImageView);
        cImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentShowImageActivity = new Intent(cContext, ShowImageActivity.class);
                intentShowImageActivity.putExtra(".EXTRA_IMAGE_URL", cURL);
                ((Activity)cContext).startActivityForResult(intentShowImageActivity, 351);
            }
        });
    }
    /**
     * Loads a local mipmap through Glide with centerCrop and the same error drawable. Unlike
     * showImageURL, it sets no click listener.
     */
    private void showImageRes(final Context cContext,
                              final AppCompatImageView cImageView,
                              final int cImageId) {
        Glide.with(cContext)
                .load(cImageId)
                .centerCrop()
                .error(com.android.eqra.fobeid.R.drawable.ic_about_app)
                .into(cImageView);
    }

    /**
     * Includes null entries, since each of them binds to a hidden row.
     */
    @Override
    public int getItemCount() {
        return cEvents.size();
    }

    /**
     * Looks up every row view once, when the holder is created, so binding does no view searching.
     * Each id must exist in include_comment_row with the cast type, or the cast fails at creation.
     * MainLayout is the container that is hidden for null events.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayoutCompat  MainLayout;
        private final     AppCompatImageView MenuBtn;
        private final     AppCompatTextView  Username;
        private final     AppCompatTextView  CreatedAt;
        private final     AppCompatImageView UserIcon;
        private final     AppCompatTextView  Content;

        private final AppCompatTextView       CountComment;
        private final AppCompatTextView          CountLike;
        private final AppCompatTextView       CountDislike;
        private final AppCompatImageView CountCommentIcon;
        private final AppCompatImageView   CountLikeIcon;
        private final AppCompatImageView CountDislikeIcon;

        private final AppCompatImageView imgOne;
        private final RelativeLayout     videoOne;

        private final AppCompatTextView likeBtn;
        private final AppCompatTextView dislikeBtn;
        private final AppCompatTextView replyBtn;

        private final AppCompatTextView ShowRepliesBtn;

        ViewHolder(View itemView) {
            super(itemView);

            MainLayout = (LinearLayoutCompat) itemView.findViewById(R.id.MainLayoutCOMMENT);
            MenuBtn = (AppCompatImageView) itemView.findViewById(R.id.MenuBtnCOMMENT);
            Username = (AppCompatTextView) itemView.findViewById(R.id.usernameCOMMENT);
            CreatedAt = (AppCompatTextView) itemView.findViewById(R.id.createdAtCOMMENT);
            UserIcon = (AppCompatImageView) itemView.findViewById(R.id.userIconCOMMENT);
            Content = (AppCompatTextView) itemView.findViewById(R.id.contentCOMMENT);

            CountComment = (AppCompatTextView) itemView.findViewById(R.id.countCommentValueCOMMENT);
            CountLike = (AppCompatTextView) itemView.findViewById(R.id.countLikeValueCOMMENT);
            CountDislike = (AppCompatTextView) itemView.findViewById(R.id.countDislikeValueCOMMENT);
            CountCommentIcon = (AppCompatImageView) itemView.findViewById(R.id.countCommentIconCOMMENT);
            CountLikeIcon = (AppCompatImageView) itemView.findViewById(R.id.countLikeIconCOMMENT);
            CountDislikeIcon = (AppCompatImageView) itemView.findViewById(R.id.countDislikeIconCOMMENT);

            imgOne = (AppCompatImageView) itemView.findViewById(R.id.imgCOMMENT);
            videoOne = (RelativeLayout) itemView.findViewById(R.id.videoCOMMENT);

            likeBtn = (AppCompatTextView) itemView.findViewById(R.id.likeBtnCOMMENT);
            dislikeBtn = (AppCompatTextView) itemView.findViewById(R.id.dislikeBtnCOMMENT);
            replyBtn = (AppCompatTextView) itemView.findViewById(R.id.replyBtnCOMMENT);

            ShowRepliesBtn = (AppCompatTextView) itemView.findViewById(R.id.ShowRepliesBtnCOMMENT);
        }
    }

    /**
     * Sends one like or dislike for the event's idea and, on success, applies the change to the
     * local bean instead of reloading the list. The views passed in were captured at bind time, so
     * the counters that get redrawn are this row's own.
     */
    private void CallLikeOrDislikePostService(  final Context            cContext,
                                                final EventBean_TMP cEvent,
                                                final String           cAction,
                                                final AppCompatTextView   CountCommentText,
                                                final AppCompatTextView   CountLikeText,
                                                final AppCompatTextView   CountDislikeText,
                                                final AppCompatImageView CountCommentIcon,
                                                final AppCompatImageView     CountLikeIcon,
                                                final AppCompatImageView CountDislikeIcon,
                                                final AppCompatTextView              LikeBtn,
                                                final AppCompatTextView           DislikeBtn) {
        // Returns without a request when: there is no event; the idea id or the signed-in user id
        // is 0; the action is not a known interaction type; or the user already has that reaction.
        // So tapping like on an idea that is already liked sends nothing.
        if (cEvent == null) {return;}
        if (cEvent.getIdeaId() == 0) {return;}
        if (cUser.getId() == 0) {return;}
        if (!SysConstants_TMP.isInterActionType(cAction)) {return;}
        if (SysConstants_TMP.isNull(cAction)) {return;}
        if (cAction.equals(SysConstants_TMP.INTERACION_TYPEs.LIKE.toString()) && cEvent.getIdeaBean().isLiked()) {return;}
        if (cAction.equals(SysConstants_TMP.INTERACION_TYPEs.DISLIKE.toString()) && cEvent.getIdeaBean().isDisliked()) {return;}
        // VALDATIONS


        Call<ErrorResponse> call = apiInterface.LikeOrDislikeIdea(cUser.getAuthorization(), cAction, cUser.getId(),
                cEvent.getIdeaId());
        // Both buttons are disabled while the request is in flight, so another tap cannot start a
        // second request. The response path and the failure path each re-enable them.
        LikeBtn.setEnabled(false);
        DislikeBtn.setEnabled(false);
        // enqueue runs the call asynchronously, and Retrofit on Android delivers callbacks on the
        // main thread, so the views are updated directly inside them.
        call.enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                LikeBtn.setEnabled(true);
                DislikeBtn.setEnabled(true);
                // Local state changes only on a 200 reply with a non-null message in the body.
                // Other success codes and empty bodies leave the row as it was.
                if (response.code() == 200) {
                    ErrorResponse resource = response.body();
                    if (resource != null && resource.getMessage() != null) {
                        String cMessage = resource.getMessage();
                        // A like also clears an existing dislike. For example, likes 4, dislikes 2
                        // and disliked true become liked true, likes 5, dislikes 1 and disliked
                        // false. The dislike count is lowered only when it is above 0, so it never
                        // goes negative.
                        if (cAction.equals(SysConstants_TMP.INTERACION_TYPEs.LIKE.toString())) {
                            new SoundUtil().like(cContext);
                            cEvent.getIdeaBean().setLiked(true);
                            cEvent.getIdeaBean().setCountLikes(1+cEvent.getIdeaBean().getCountLikes());
                            if (cEvent.getIdeaBean().isDisliked()) {
                                cEvent.getIdeaBean().setDisliked(false);
                                if (cEvent.getIdeaBean().getCountDislikes() > 0) {
                                    cEvent.getIdeaBean().setCountDislikes(cEvent.getIdeaBean().getCountDislikes() - 1);
                                }
                            }
                            LikeBtn.setTextColor(ContextCompat.getColor(cContext, com.android.eqra.fobeid.R.color.blue));
                            DislikeBtn.setTextColor(ContextCompat.getColor(cContext, R.color.black));
                        } else if (cAction.equals(SysConstants_TMP.INTERACION_TYPEs.DISLIKE.toString())) {
                            new SoundUtil().like(cContext);
                            cEvent.getIdeaBean().setDisliked(true);
                            cEvent.getIdeaBean().setCountDislikes(1+cEvent.getIdeaBean().getCountDislikes());
                            if (cEvent.getIdeaBean().isLiked()) {
                                cEvent.getIdeaBean().setLiked(false);
                                if (cEvent.getIdeaBean().getCountLikes() > 0) {
                                    cEvent.getIdeaBean().setCountLikes(cEvent.getIdeaBean().getCountLikes() - 1);
                                }
                            }
                            LikeBtn.setTextColor(ContextCompat.getColor(cContext, R.color.black));
                            DislikeBtn.setTextColor(ContextCompat.getColor(cContext, R.color.red));
                        }
                        // Redraws the counts and their visibility from the updated idea; it also
                        // sets the button colors again from the new flags.
                        updateReport(CountCommentText, CountLikeText, CountDislikeText,
                                CountCommentIcon, CountLikeIcon, CountDislikeIcon,
                                LikeBtn, DislikeBtn, cEvent.getIdeaBean(),
                                cContext);
                    }
                } else {
                    // For a non-200 reply, the error body is parsed as JSON into ErrorResponse.
                    // Any exception, including a null or unparsable body, is caught, and the row
                    // stays unchanged.
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement mJson = parser.parse(response.errorBody().string());
                        Gson gson = new Gson();
                        ErrorResponse objError = gson.fromJson(mJson, ErrorResponse.class);
                    } catch (Exception e) {
                    }
                }
            }
            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {
                // On a network failure the buttons are re-enabled and no local state changes, so
                // the user can tap again.
                LikeBtn.setEnabled(true);
                DislikeBtn.setEnabled(true);
                call.cancel();
            }
        });
    }

}
