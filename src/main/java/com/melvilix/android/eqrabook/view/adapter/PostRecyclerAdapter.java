/*
 * Binds a list of event rows (posts) into cards inflated from include_post_row, showing the
 * author, age, text, counters, up to four images and one video. The list kind passed in as cType,
 * together with whether the current user is an admin, decides the layout. An admin on the pending
 * or spamming list gets accept/decline buttons and no like/dislike/comment listeners; the
 * POST_MINE list shows an action/status label. Like, dislike and status changes go through the
 * Retrofit APIInterface asynchronously, with the row's buttons disabled until a reply comes. A
 * successful like or dislike changes the shared event's IdeaBean and re-runs updateReport on the
 * same row views. Clicks on comments, the menu, images and the video start activities for a
 * result, so the row's context must be an Activity.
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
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
import com.melvilix.android.eqrabook.view.activity.CommentActivity;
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

public class PostRecyclerAdapter extends RecyclerView.Adapter<PostRecyclerAdapter.ViewHolder> {
    //  O B J    Global variables
    private              List<EventBean_TMP>             cEvents             ;
    /**
     * Built once per adapter in the constructor and shared by every like/dislike and status call
     * from any row.
     */
    private              APIInterface                                                                                                                            apiInterface                               ;
    /**
     * Read once at construction. Every bind dereferences it for the admin check, and every service
     * call uses it for the authorization header and user id, so it must be non-null before the
     * list is shown.
     */
    private              UserBean_TMP                                                                                                                            cUser                                      ;
    /**
     * Compared against the names of SEARCH_EVENT_TYPEs (POST_MINE, EVENT_PENDING, EVENT_SPAMMING)
     * to pick the row layout and the decline status.
     */
    private       String cType;

    // S T A R T  O F  D E F I N I T I O N  ViewHolder  C L A S S
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView CardViewPOST;
        private final AppCompatImageView MenuBtnPOST;
        private final AppCompatTextView usernamePOST;
        private final AppCompatTextView createdAtPOST;
        private final AppCompatImageView userIconPOST;
        private final AppCompatTextView contentPOST;
        private final AppCompatTextView countCommentPOST;
        private final AppCompatTextView countLikeValuePOST;
        private final AppCompatTextView countDislikeValuePOST;
        private final AppCompatImageView countLikeIconPOST;
        private final AppCompatImageView countDislikeIconPOST;
        private final LinearLayoutCompat imgFrameOnePOST;
        private final LinearLayoutCompat imgFrameTwoPOST;
        private final AppCompatImageView imgOnePOST;
        private final AppCompatImageView imgTwoPOST;
        private final AppCompatImageView imgThreePOST;
        private final AppCompatImageView imgFourPOST;
        private final RelativeLayout videoOnePOST;
        private final LinearLayoutCompat BtnsLayoutPOST;
        private final AppCompatImageView likeBtnPOST;
        private final AppCompatImageView dislikeBtnPOST;
        private final AppCompatImageView commentBtnPOST;
        private final AppCompatImageView shareBtnPOST;
        private androidx.appcompat.widget.AppCompatTextView TypePOST;
        private final LinearLayoutCompat StatusLayoutPOST;
        private final CardView DeclineBtnPOST;
        private final CardView AcceptBtnPOST;

        /**
         * Looks up every child view once per inflated row, so each later rebind of this holder
         * reuses the references instead of searching the tree again.
         */
        ViewHolder(View v) {
            super(v);
            CardViewPOST = (CardView) v.findViewById(R.id.CardViewPOST);
            MenuBtnPOST = (AppCompatImageView) v.findViewById(R.id.MenuBtnPOST);
            usernamePOST = (AppCompatTextView) v.findViewById(R.id.usernamePOST);
            createdAtPOST = (AppCompatTextView) v.findViewById(R.id.createdAtPOST);
            userIconPOST = (AppCompatImageView) v.findViewById(R.id.userIconPOST);
            contentPOST = (AppCompatTextView) v.findViewById(R.id.contentPOST);
            countCommentPOST = (AppCompatTextView) v.findViewById(R.id.countCommentPOST);
            countLikeValuePOST = (AppCompatTextView) v.findViewById(R.id.countLikeValuePOST);
            countDislikeValuePOST = (AppCompatTextView) v.findViewById(R.id.countDislikeValuePOST);
            countLikeIconPOST = (AppCompatImageView) v.findViewById(R.id.countLikeIconPOST);
            countDislikeIconPOST = (AppCompatImageView) v.findViewById(R.id.countDislikeIconPOST);
            imgFrameOnePOST = (LinearLayoutCompat) v.findViewById(R.id.imgFrameOnePOST);
            imgFrameTwoPOST = (LinearLayoutCompat) v.findViewById(R.id.imgFrameTwoPOST);
            imgOnePOST = (AppCompatImageView) v.findViewById(R.id.imgOnePOST);
            imgTwoPOST = (AppCompatImageView) v.findViewById(R.id.imgTwoPOST);
            imgThreePOST = (AppCompatImageView) v.findViewById(R.id.imgThreePOST);
            imgFourPOST = (AppCompatImageView) v.findViewById(R.id.imgFourPOST);
            videoOnePOST = (RelativeLayout) v.findViewById(R.id.videoOnePOST);
            BtnsLayoutPOST = (LinearLayoutCompat) v.findViewById(R.id.BtnsLayoutPOST);
            likeBtnPOST = (AppCompatImageView) v.findViewById(R.id.likeBtnPOST);
            dislikeBtnPOST = (AppCompatImageView) v.findViewById(R.id.dislikeBtnPOST);
            commentBtnPOST = (AppCompatImageView) v.findViewById(R.id.commentBtnPOST);
            shareBtnPOST = (AppCompatImageView) v.findViewById(R.id.shareBtnPOST);

            TypePOST = (AppCompatTextView) v.findViewById(R.id.TypePOST);
            StatusLayoutPOST = (LinearLayoutCompat) v.findViewById(R.id.StatusLayoutPOST);
            DeclineBtnPOST = (CardView) v.findViewById(R.id.DeclineBtnPOST);
            AcceptBtnPOST = (CardView) v.findViewById(R.id.AcceptBtnPOST);
        }
    }
    // E N D   O F  D E F I N I T I O N  ViewHolder  C L A S S

    // Constructor
    public PostRecyclerAdapter(List<EventBean_TMP> cEventsPram, String cTypePram) {
        // Holds the caller's list directly, so the caller must notify the adapter after changing
        // it; getItemCount reads its size on every call.
        cEvents = cEventsPram;
        // Creates the Retrofit service from the shared client; requests made through it are
        // enqueued, never run on the calling thread.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        cUser   = TempDataBase_TMP.getUserBean();
        cType   = cTypePram;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.include_post_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // INIT VALUE
        final Context               cContext        = holder.itemView.getContext();
        final Resources             cResources      = cContext.getResources();
        // Position indexes the list directly; a null element is valid and is handled just below.
        final EventBean_TMP        cEvent          = cEvents.get(position);

        // A null event hides the whole card and returns before any listener is set, so such a row
        // shows nothing and reacts to nothing.
        if(cEvent == null) {
            holder.CardViewPOST.setVisibility(View.GONE);
            return;
        }
        // Holders are recycled, so a card hidden for a null event at an earlier position must be
        // made visible again here.
        holder.CardViewPOST.setVisibility(View.VISIBLE);

        // Decides which listener set is attached below: like, dislike and comment when false,
        // accept and decline when true.
        boolean isPending;
        // On the user's own list the label reads "action • status" using the event's own values.
        // This branch changes neither the status layout nor isPending's listeners beyond setting
        // it false.
        if(SysConstants_TMP.SEARCH_EVENT_TYPEs.POST_MINE.toString().equals(cType)) {
            // P O S T     T Y P E
            holder.TypePOST.setText(cEvent.getAction() + " \u2022 " + cEvent.getStatus());
            holder.TypePOST.setVisibility(View.VISIBLE);

            isPending = false;
        }
        else {
            // The accept/decline strip appears only when both conditions hold: the user is an
            // admin and the list is the pending or the spamming list. Any other list hides the
            // label and the strip.
            if(SysConstants_TMP.isAdmin(cUser.getType()) && (SysConstants_TMP.SEARCH_EVENT_TYPEs.EVENT_PENDING.toString().equals(cType) || SysConstants_TMP.SEARCH_EVENT_TYPEs.EVENT_SPAMMING.toString().equals(cType))) {
                // P O S T     T Y P E
                holder.TypePOST.setText(cEvent.getAction() + " \u2022 " + cEvent.getStatus());
                holder.TypePOST.setVisibility(View.VISIBLE);

                // Pending Acceptance OR Pending Spamming (and user is admin)
                holder.StatusLayoutPOST.setVisibility(View.VISIBLE);

                // We can accept or decline this Post (EVENT)
                isPending = true;
            }
            else {
                holder.TypePOST.setVisibility(View.GONE);
                holder.StatusLayoutPOST.setVisibility(View.GONE);

                isPending = false;
            }
        }

        // Same condition as above; an admin reviewing posts gets no like/dislike/comment/share
        // bar. No branch in this method sets the bar back to visible.
        if(SysConstants_TMP.isAdmin(cUser.getType()) && (SysConstants_TMP.SEARCH_EVENT_TYPEs.EVENT_PENDING.toString().equals(cType) || SysConstants_TMP.SEARCH_EVENT_TYPEs.EVENT_SPAMMING.toString().equals(cType))) {
            // Pending Acceptance OR Pending Spamming (and user is admin)
            holder.BtnsLayoutPOST.setVisibility(View.GONE);
        }

        // S I D E  O F  E V E N T
        holder.usernamePOST.setText(cEvent.getUserBean().getUsername());
        // Turns the event's creation time into relative wording via timeAgoInWords.
        holder.createdAtPOST.setText(SysConstants_TMP.timeAgoInWords(cEvent.getCreatedAt()));
        // getUserBean and getIdeaBean are dereferenced here without null checks, although the
        // image and video helpers below do check the IdeaBean for null.
        holder.contentPOST.setText(cEvent.getIdeaBean().getContent());

        // R E P O R T   O F  C O U N T E R S
        updateReport(holder.countCommentPOST, holder.countLikeValuePOST, holder.countDislikeValuePOST, holder.countLikeIconPOST, holder.countDislikeIconPOST, holder.likeBtnPOST, holder.dislikeBtnPOST, cEvent.getIdeaBean(), cContext, cResources);

        // U S E R  I C O N
        updateUserIcon(cContext, cEvent.getUserBean(), holder.userIconPOST);

        // I M A G E S
        updateImages(cContext, cEvent.getIdeaBean(), holder.imgFrameOnePOST, holder.imgFrameTwoPOST, holder.imgOnePOST, holder.imgTwoPOST, holder.imgThreePOST, holder.imgFourPOST);

        //  V I D E O S
        updateVideos(cContext, cEvent.getIdeaBean(), holder.videoOnePOST);

        // I N I T I A L S
        final AppCompatImageView    copyLikeBtnPOST             = holder.likeBtnPOST;
        // Final copies let the anonymous listeners capture these views. A callback updates
        // whatever row the views show when the reply arrives, which can be a different event if
        // the holder was rebound meanwhile.
        final AppCompatImageView    copyDislikeBtnPOST          = holder.dislikeBtnPOST;
        final AppCompatTextView     copyCountCommentPOST        = holder.countCommentPOST;
        final AppCompatTextView     copyCountLikeValuePOST      = holder.countLikeValuePOST;
        final AppCompatTextView     copyCountDislikeValuePOST   = holder.countDislikeValuePOST;
        final AppCompatImageView     copyCountLikeIconPOST       = holder.countLikeIconPOST;
        final AppCompatImageView     copyCountDislikeIconPOST    = holder.countDislikeIconPOST;
        final CardView copyAcceptBtnPOST       = holder.AcceptBtnPOST;
        final CardView copyDeclineBtnPOST      = holder.DeclineBtnPOST;

        ////////////////////////////////////////////////
        // U S E R  A C T I O N S
        ////////////////////////////////////////////////
        /* when user like  the Post    */
        if(!isPending) {
            holder.likeBtnPOST.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends LIKE; CallLikeOrDislikePostService ignores the tap if the idea is
                    // already liked, so tapping again does not undo a like.
                    CallLikeOrDislikePostService(cContext, cEvent, SysConstants_TMP.INTERACION_TYPEs.LIKE.toString(), copyLikeBtnPOST, copyDislikeBtnPOST,
                            copyCountCommentPOST, copyCountLikeValuePOST, copyCountDislikeValuePOST, copyCountLikeIconPOST, copyCountDislikeIconPOST, cResources);
                }
            });
        }
        /* when user dislike  the Post    */
        if(!isPending) {
            holder.dislikeBtnPOST.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends DISLIKE; a repeat tap on an already disliked idea is ignored the same
                    // way.
                    CallLikeOrDislikePostService(cContext, cEvent, SysConstants_TMP.INTERACION_TYPEs.DISLIKE.toString(), copyLikeBtnPOST, copyDislikeBtnPOST,
                            copyCountCommentPOST, copyCountLikeValuePOST, copyCountDislikeValuePOST, copyCountLikeIconPOST, copyCountDislikeIconPOST, cResources);
                }
            });
        }
        /* when user want to add new comment  the Post    */
        if(!isPending) {
            holder.commentBtnPOST.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the comment screen for this event id under request code 10; the cast
                    // fails if the row's context is not an Activity.
                    Intent intent   = new Intent(cContext, CommentActivity.class);
                    intent.putExtra(".EXTRA_POST_ID", cEvent.getId());
                    ((Activity) cContext).startActivityForResult(intent, 10);
                }
            });
        }
        /* when user approval  the Post    */
        if(isPending) {
            // Accepting always requests ACTIVATED, whichever of the two review lists is shown.
            holder.AcceptBtnPOST.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Change Event status (post)
                    UpdateStatusPostService(cEvent, SysConstants_TMP.EVENT_STATUSs.ACTIVATED.toString(), copyAcceptBtnPOST, copyDeclineBtnPOST);
                }
            });
        }
        /* when user decline  the Post    */
        if(isPending) {
            // The decline status depends on the list: EVENT_PENDING gives DELETED and
            // EVENT_SPAMMING gives SPAMMED. DELETED is kept as the default in case neither
            // matches, though isPending already requires one of them.
            holder.DeclineBtnPOST.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Change Event status (post)
                    String status               = SysConstants_TMP.EVENT_STATUSs.DELETED.toString();
                    if(SysConstants_TMP.SEARCH_EVENT_TYPEs.EVENT_PENDING.toString().equals(cType)) {
                        status                  = SysConstants_TMP.EVENT_STATUSs.DELETED.toString();
                    }
                    else if(SysConstants_TMP.SEARCH_EVENT_TYPEs.EVENT_SPAMMING.toString().equals(cType)) {
                        status                  = SysConstants_TMP.EVENT_STATUSs.SPAMMED.toString();
                    }

                    UpdateStatusPostService(cEvent, status, copyAcceptBtnPOST, copyDeclineBtnPOST);
                }
            });
        }
        /* when we want get menu    */
        holder.MenuBtnPOST.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Create a PopupMenu, giving it the clicked view for an anchor
                PopupMenu popup = new PopupMenu(cContext, v);
                // Inflate our menu resource into the PopupMenu's Menu
                popup.getMenuInflater().inflate(R.menu.idea_menu, popup.getMenu());

                // Set a listener so we are notified if a menu item is clicked
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only the spam item is handled; returning false for any other item leaves
                        // it to the menu's default handling.
                        if (menuItem.getItemId() != R.id.spamItem) {
                            return false;
                        }
                        // The spam screen gets the event's action, author id, event id and idea
                        // id, and reports back under request code 10, the same code the comment
                        // screen uses.
                        Intent intent = new Intent(cContext, SpamActivity.class);
                        intent.putExtra(".EXTRA_ACTION", cEvent.getAction());
                        intent.putExtra(".EXTRA_USER_ID", cEvent.getUserId());
                        intent.putExtra(".EXTRA_EVENT_ID", cEvent.getId());
                        intent.putExtra(".EXTRA_IDEA_ID", cEvent.getIdeaId());
                        ((Activity) cContext).startActivityForResult(intent, 10);
                        return true;
                    }
                });
                // The popup is rebuilt on every tap, anchored to the tapped menu button.
                popup.show();
            }
        });
    }

    /**
     * Writes the comment, like and dislike counters and the like/dislike button look from the
     * IdeaBean. A zero count hides both its number and icon. For example, countLikes 3 shows "3"
     * with the icon, while 0 hides both and stores "0" in the hidden text.
     */
    private void updateReport(AppCompatTextView cCountComment,
                              AppCompatTextView cCountLikeValue,
                              AppCompatTextView cCountDislikeValue,
                              AppCompatImageView cCountLikeIcon,
                              AppCompatImageView cCountDislikeIcon,
                              AppCompatImageView cLikeButton,
                              AppCompatImageView cDislikeButton,
                              IdeaBean_TMP cIdeaBean, Context cContext, Resources cResources) {
        /* Set Comment     */
        cCountComment.setText(cIdeaBean.getCountNextEvents() > 0 ? cIdeaBean.getCountNextEvents() + " " + cResources.getString(com.android.eqra.fobeid.R.string.comments) : "");
        // The comment text is "N" plus the comments string when N > 0, otherwise empty, and its
        // visibility follows the same test; e.g. 2 becomes "2 " followed by that string.
        if (cIdeaBean.getCountNextEvents() > 0) {
            cCountComment.setVisibility(View.VISIBLE);
        } else {
            cCountComment.setVisibility(View.GONE);
        }

        /* Set Like     */
        if (cIdeaBean.getCountLikes() > 0) {
            cCountLikeValue.setVisibility(View.VISIBLE);
            cCountLikeIcon.setVisibility(View.VISIBLE);
            cCountLikeValue.setText(String.valueOf(cIdeaBean.getCountLikes()));
        } else {
            cCountLikeValue.setVisibility(View.GONE);
            cCountLikeIcon.setVisibility(View.GONE);
            // The text is reset even while hidden, so a recycled row never keeps the previous
            // post's number.
            cCountLikeValue.setText(String.valueOf(0));
        }

        /* Set Dislike     */
        if (cIdeaBean.getCountDislikes() > 0) {
            cCountDislikeValue.setVisibility(View.VISIBLE);
            cCountDislikeIcon.setVisibility(View.VISIBLE);
            cCountDislikeValue.setText(String.valueOf(cIdeaBean.getCountDislikes()));
        } else {
            cCountDislikeValue.setVisibility(View.GONE);
            cCountDislikeIcon.setVisibility(View.GONE);
            cCountDislikeValue.setText(String.valueOf(0));
        }

        /* Set Like & Dislike Button    */
        if (cIdeaBean.isLiked()) {
            // Liked shows the activated icon tinted blue, otherwise the deactivated icon in black.
            // The dislike button is decided separately, so each button follows its own flag.
            cLikeButton.setImageResource(R.mipmap.ic_b_big_like_activate);
            cLikeButton.setColorFilter(ContextCompat.getColor(cContext, com.android.eqra.fobeid.R.color.blue));
        } else {
            cLikeButton.setImageResource(R.mipmap.ic_b_big_like_deactivate);
            cLikeButton.setColorFilter(ContextCompat.getColor(cContext, R.color.black));
        }
        if (cIdeaBean.isDisliked()) {
            cDislikeButton.setImageResource(R.mipmap.ic_b_big_dislike_activate);
            cDislikeButton.setColorFilter(ContextCompat.getColor(cContext, R.color.red));
        } else {
            cDislikeButton.setImageResource(R.mipmap.ic_b_big_dislike_deactivate);
            cDislikeButton.setColorFilter(ContextCompat.getColor(cContext, R.color.black));
        }
    }

    /**
     * Chooses the avatar: the user's image URL when it passes isImageURLs, otherwise a bundled
     * icon chosen by gender.
     */
    private void updateUserIcon(Context cContext, final UserBean_TMP cUserBean, AppCompatImageView UserIconsPOST) {
        // U S E R  I C O N
        String imageUrl = cUserBean.getImageURL();
        // An avatar shown by URL also gets showImageURL's click listener, so tapping it opens the
        // full image viewer.
        if (SysConstants_TMP.isImageURLs(imageUrl)) {
            // Show Image
            showImageURL(cContext, UserIconsPOST, imageUrl);
        } else {
            // A gender value that isUserGender rejects, null included if it does, gets the
            // unknown-user icon.
            if (!SysConstants_TMP.isUserGender(cUserBean.getGender())) {
                showImageRes(cContext, UserIconsPOST, R.mipmap.ic_b_unknown_user);
            } else {
                // Matches gender text against FEMALE and then MALE. A value that passes
                // isUserGender but matches neither makes no call here, so the view keeps its
                // previous image.
                if(cUserBean.getGender() != null && cUserBean.getGender().equals(SysConstants_TMP.USER_GENDERs.FEMALE.toString())) {
                    showImageRes(cContext, UserIconsPOST, R.mipmap.ic_b_female_user);
                }
                else if(cUserBean.getGender() != null && cUserBean.getGender().equals(SysConstants_TMP.USER_GENDERs.MALE.toString())) {
                    showImageRes(cContext, UserIconsPOST, R.mipmap.ic_b_male_user);
                }
            }
        }
    }

    /**
     * Places up to four image URLs by count: 1 fills imgOne; 2 fills imgOne and imgTwo; 3 fills
     * imgOne, imgThree and imgFour with frame two shown and imgTwo hidden; 4 or more fill all
     * four, and URLs after the fourth are ignored. imgThree and imgFour are never hidden here;
     * only their frame is.
     */
    private void updateImages(Context cContext, final IdeaBean_TMP cIdeaBean, LinearLayoutCompat imgFrameOnePOST, LinearLayoutCompat imgFrameTwoPOST,
                              AppCompatImageView imgOnePOST, AppCompatImageView imgTwoPOST, AppCompatImageView imgThreePOST, AppCompatImageView imgFourPOST) {
        if(cIdeaBean != null && SysConstants_TMP.isImageURLs(cIdeaBean.getImageURLs())) {
            final String[] cURLs = SysConstants_TMP.getImageURLs(cIdeaBean.getImageURLs());
            // A null parse result hides both frames, the same as having no images at all.
            if(cURLs == null) {
                imgFrameOnePOST.setVisibility(View.GONE);
                imgFrameTwoPOST.setVisibility(View.GONE);
                return;
            }

            // One image: frame two is hidden and imgTwo too, so imgOne holds the only picture.
            if(cURLs.length == 1) {
                // hide frameTwo
                imgFrameOnePOST.setVisibility(View.VISIBLE);
                imgFrameTwoPOST.setVisibility(View.GONE);

                // hide two
                imgTwoPOST.setVisibility(View.GONE);

                // set image
                showImageURL(cContext, imgOnePOST, cURLs[0]);
            }
            else if(cURLs.length == 2) {
                // hide frameTwo
                imgFrameOnePOST.setVisibility(View.VISIBLE);
                // Two images stay in frame one; imgTwo is re-shown because a recycled row may have
                // hidden it.
                imgFrameTwoPOST.setVisibility(View.GONE);

                // show two (may have been hidden by a recycled row)
                imgTwoPOST.setVisibility(View.VISIBLE);

                // set image
                showImageURL(cContext, imgOnePOST, cURLs[0]);
                showImageURL(cContext, imgTwoPOST, cURLs[1]);
            }
            else if(cURLs.length == 3) {
                // show frameTwo
                imgFrameOnePOST.setVisibility(View.VISIBLE);
                // Three images: the first goes to imgOne, and the second and third go to imgThree
                // and imgFour in frame two.
                imgFrameTwoPOST.setVisibility(View.VISIBLE);

                // hide two
                imgTwoPOST.setVisibility(View.GONE);

                // set image
                showImageURL(cContext, imgOnePOST, cURLs[0]);
                showImageURL(cContext, imgThreePOST, cURLs[1]);
                showImageURL(cContext, imgFourPOST, cURLs[2]);
            }
            else if(cURLs.length != 0) {
                // show frameTwo
                imgFrameOnePOST.setVisibility(View.VISIBLE);
                imgFrameTwoPOST.setVisibility(View.VISIBLE);

                // show two (may have been hidden by a recycled row)
                imgTwoPOST.setVisibility(View.VISIBLE);

                // set image
                showImageURL(cContext, imgOnePOST, cURLs[0]);
                showImageURL(cContext, imgTwoPOST, cURLs[1]);
                showImageURL(cContext, imgThreePOST, cURLs[2]);
                showImageURL(cContext, imgFourPOST, cURLs[3]);
            }
        }
        else {
            imgFrameOnePOST.setVisibility(View.GONE);
            imgFrameTwoPOST.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the video block when isVideoURLs accepts the idea's video field. Only the first parsed
     * URL is used, and a tap opens ShowVideoActivity under request code 352.
     */
    private void updateVideos(final Context cContext, IdeaBean_TMP cIdeaBean, RelativeLayout videoOnePOST) {
        if(cIdeaBean != null && SysConstants_TMP.isVideoURLs(cIdeaBean.getVideoURLs())) {
            final String[] cURLs = SysConstants_TMP.getVideoURLs(cIdeaBean.getVideoURLs());
            if(cURLs == null) {
                videoOnePOST.setVisibility(View.GONE);
                return;
            }

            // Captured by the listener below, so the tap always opens the URL bound at this bind.
            final String cURL = cURLs[0];

            videoOnePOST.setVisibility(View.VISIBLE);
            videoOnePOST.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(cContext, ShowVideoActivity.class);
                    intent.putExtra(".EXTRA_VIDEO_URL", cURL);
                    ((Activity) cContext).startActivityForResult(intent, 352);
                }
            });
        }
        else {
            videoOnePOST.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the URL with Glide, scaled by fitCenter and falling back to ic_about_app on error. It
     * also sets a tap listener that opens ShowImageActivity under request code 351, so every view
     * filled this way, avatars included, becomes tappable.
     */
    private void showImageURL(final Context cContext, AppCompatImageView iconImageView, final String cURL) {
        Glide.with(cContext).load(cURL)
                .fitCenter()
                .error(com.android.eqra.fobeid.R.drawable.ic_about_app)
                .into(iconImageView);

        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(cContext, ShowImageActivity.class);
                intent.putExtra(".EXTRA_IMAGE_URL", cURL);
                ((Activity) cContext).startActivityForResult(intent, 351);
            }
        });
    }

    /**
     * Loads a bundled drawable by resource id, center-cropped, with the same error fallback;
     * unlike showImageURL it sets no click listener.
     */
    private void showImageRes(final Context cContext, AppCompatImageView iconImageView, int iconID) {
        Glide.with(cContext).load(iconID)
                .centerCrop()
                .error(com.android.eqra.fobeid.R.drawable.ic_about_app)
                .into(iconImageView);
    }

    @Override
    public int getItemCount() {
        // Null elements are counted too; they become hidden cards rather than being skipped.
        return cEvents.size();
    }

    // WEB SERVICE
    private void CallLikeOrDislikePostService(final Context                 cContext, final EventBean_TMP cEvent,
                                              final String                  cAction,
                                              final AppCompatImageView      copyLikeBtnPOST,
                                              final AppCompatImageView      copyDislikeBtnPOST,
                                              final AppCompatTextView       CountComment,
                                              final AppCompatTextView       CountLike,
                                              final AppCompatTextView       CountDislike,
                                              final AppCompatImageView CountLikeIcon,
                                              final AppCompatImageView CountDislikeIcon,
                                              final Resources cResources) {

        // Each guard returns silently with no request and no message: a null event, idea id 0,
        // user id 0, or an action that is null or not an interaction type.
        if(cEvent == null) {
            return;
        }
        if(cEvent.getIdeaId() == 0) {
            return;
        }
        if(cUser.getId() == 0) {
            return;
        }
        if(!SysConstants_TMP.isInterActionType(cAction)) {
            return;
        }
        if(SysConstants_TMP.isNull(cAction)) {
            return;
        }
        // Already liked plus LIKE, or already disliked plus DISLIKE, sends nothing, so the call
        // only ever switches toward the other state or from neither.
        if(cAction.equals(SysConstants_TMP.INTERACION_TYPEs.LIKE.toString()) && cEvent.getIdeaBean().isLiked()) {
            return;
        }
        if(cAction.equals(SysConstants_TMP.INTERACION_TYPEs.DISLIKE.toString()) && cEvent.getIdeaBean().isDisliked()) {
            return;
        }

        // The call is created before the buttons are disabled and then enqueued, so the thread
        // that binds rows is never blocked on the network.
        Call<com.melvilix.android.eqrabook.api.response.ErrorResponse> call = apiInterface.LikeOrDislikeIdea(cUser.getAuthorization(), cAction, cUser.getId(), cEvent.getIdeaId());

        // D I S A B L E  B U T T O N S
        copyLikeBtnPOST.setEnabled(false);
        // Both buttons are disabled so a second tap cannot send another request while this one is
        // pending; both callbacks turn them back on.
        copyDislikeBtnPOST.setEnabled(false);

        call.enqueue(new Callback<com.melvilix.android.eqrabook.api.response.ErrorResponse>() {
            @Override
            public void onResponse(Call<com.melvilix.android.eqrabook.api.response.ErrorResponse> call, Response<com.melvilix.android.eqrabook.api.response.ErrorResponse> response) {
                copyLikeBtnPOST.setEnabled(true);
                copyDislikeBtnPOST.setEnabled(true);

                // Success means HTTP 200 with a body and a non-null message; any other 200 body
                // leaves the counters untouched.
                if (response.code() == 200) {
                    ErrorResponse cResponse = response.body();
                    if(cResponse != null && cResponse.getMessage() != null) {

                        String message = cResponse.getMessage();


                        // U P D A T E  V A L U E S
                        if(cAction.equals(SysConstants_TMP.INTERACION_TYPEs.LIKE.toString())) {
                            // The DISLIKE branch below calls the same SoundUtil.like method.
                            SoundUtil soundUtil = new SoundUtil();
                            soundUtil.like(cContext);

                            cEvent.getIdeaBean().setLiked(true);
                            // Example: likes 4, dislikes 2, disliked true, then LIKE gives likes
                            // 5, dislikes 1, disliked false. The decrement stops at 0, so counts
                            // never go negative.
                            cEvent.getIdeaBean().setCountLikes(cEvent.getIdeaBean().getCountLikes() + 1);

                            if(cEvent.getIdeaBean().isDisliked()) {
                                cEvent.getIdeaBean().setDisliked(false);
                                if(cEvent.getIdeaBean().getCountDislikes() > 0) {
                                    cEvent.getIdeaBean().setCountDislikes(cEvent.getIdeaBean().getCountDislikes() - 1);
                                }
                            }
                        }
                        else if(cAction.equals(SysConstants_TMP.INTERACION_TYPEs.DISLIKE.toString())) {
                            SoundUtil soundUtil = new SoundUtil();
                            soundUtil.like(cContext);

                            cEvent.getIdeaBean().setDisliked(true);
                            // The mirror case: dislikes 1, likes 3, liked true, then DISLIKE gives
                            // dislikes 2, likes 2, liked false.
                            cEvent.getIdeaBean().setCountDislikes(cEvent.getIdeaBean().getCountDislikes() + 1);

                            if(cEvent.getIdeaBean().isLiked()) {
                                cEvent.getIdeaBean().setLiked(false);
                                if(cEvent.getIdeaBean().getCountLikes() > 0) {
                                    cEvent.getIdeaBean().setCountLikes(cEvent.getIdeaBean().getCountLikes() - 1);
                                }
                            }
                        }

                        copyLikeBtnPOST.setColorFilter(ContextCompat.getColor(cContext, com.android.eqra.fobeid.R.color.blue));
                        copyDislikeBtnPOST.setColorFilter(ContextCompat.getColor(cContext, R.color.black));

                        copyLikeBtnPOST.setColorFilter(ContextCompat.getColor(cContext, R.color.black));
                        copyDislikeBtnPOST.setColorFilter(ContextCompat.getColor(cContext, R.color.red));

                        // updateReport then re-applies each button's icon and tint from isLiked
                        // and isDisliked, so the final look follows the bean and not the tints set
                        // just above.
                        updateReport(CountComment, CountLike, CountDislike, CountLikeIcon, CountDislikeIcon, copyLikeBtnPOST, copyDislikeBtnPOST, cEvent.getIdeaBean(), cContext, cResources);
                    }
                }
                else {
                    // A non-200 reply is parsed from the error body into an ErrorResponse. Any
                    // exception, such as a missing body or invalid JSON, is caught and dropped,
                    // and the bean and counters stay as they were.
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement mJson = parser.parse(response.errorBody().string());
                        Gson gson = new Gson();
                        ErrorResponse errorResponse = gson.fromJson(mJson, ErrorResponse.class);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(Call<com.melvilix.android.eqrabook.api.response.ErrorResponse> call, Throwable t) {
                copyLikeBtnPOST.setEnabled(true);
                copyDislikeBtnPOST.setEnabled(true);

                // Failure re-enables the buttons and cancels the call; the bean and counters are
                // not changed.
                call.cancel();
            }
        });
    }

    /**
     * Sends a status change (ACTIVATED, DELETED or SPAMMED) for one event on behalf of the admin,
     * disabling the accept and decline buttons while the request is in flight.
     */
    private void UpdateStatusPostService(final EventBean_TMP cEvent, final String status,
                                         final CardView AcceptBtnPOST, final CardView DeclineBtnPOST) {

        if(cEvent == null) {
            return;
        }
        if(cEvent.getIdeaId() == 0) {
            return;
        }
        // An event needs non-zero idea, event and author ids, and the current user needs a
        // non-zero id; otherwise nothing is sent.
        if(cEvent.getId() == 0) {
            return;
        }
        if(cEvent.getUserId() == 0) {
            return;
        }
        if(cUser.getId() == 0) {
            return;
        }
        if(SysConstants_TMP.isNull(status)) {
            return;
        }
        // Only the three status names listed here are sent; any other string returns without a
        // request.
        if(!status.equals(SysConstants_TMP.EVENT_STATUSs.ACTIVATED.toString()) && !status.equals(SysConstants_TMP.EVENT_STATUSs.DELETED.toString()) && !status.equals(SysConstants_TMP.EVENT_STATUSs.SPAMMED.toString())) {
            return;
        }

        // Passes the event's action, the new status, the admin's id, then the author, event and
        // idea ids. The remaining arguments are sent as null or 0.
        Call<com.melvilix.android.eqrabook.api.response.ErrorResponse> call = apiInterface.UpdateStatusIdea(cUser.getAuthorization(),
                cEvent.getAction(), status, null,  cUser.getId(),
                cEvent.getUserId(), cEvent.getId(), cEvent.getIdeaId(), 0, null, null, null, null);

        // D I S A B L E  B U T T O N S
        AcceptBtnPOST.setEnabled(false);
        // Disabling both review buttons stops a second accept or decline until the reply arrives.
        DeclineBtnPOST.setEnabled(false);

        call.enqueue(new Callback<com.melvilix.android.eqrabook.api.response.ErrorResponse>() {
            @Override
            public void onResponse(Call<com.melvilix.android.eqrabook.api.response.ErrorResponse> call, Response<com.melvilix.android.eqrabook.api.response.ErrorResponse> response) {
                // Both buttons come back on whether or not the reply is a 200. This callback
                // changes neither the list nor the event, so the row stays where it is.
                AcceptBtnPOST.setEnabled(true);
                DeclineBtnPOST.setEnabled(true);

                if (response.code() == 200) {
                    ErrorResponse cResponse = response.body();
                    if(cResponse != null && cResponse.getMessage() != null) {

                        String message = cResponse.getMessage();
                    }
                }
                else {
                    // Error bodies are parsed the same way as in the like/dislike call, and parse
                    // exceptions are caught and dropped.
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement mJson = parser.parse(response.errorBody().string());
                        Gson gson = new Gson();
                        ErrorResponse errorResponse = gson.fromJson(mJson, ErrorResponse.class);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(Call<com.melvilix.android.eqrabook.api.response.ErrorResponse> call, Throwable t) {
                // Network failure only re-enables the buttons and cancels the call.
                AcceptBtnPOST.setEnabled(true);
                DeclineBtnPOST.setEnabled(true);

                call.cancel();
            }
        });
    }
}
