/*
 * Hosts the IM library's conversation fragment for one private or group chat described by the
 * launching intent's data URI. onCreate reads the title, target id and conversation type from that
 * URI, builds a conversation URI for the fragment, and picks the title-bar action by type;
 * onAction then opens a club, team or friend page. The activity also registers itself as the IM
 * location provider. It keeps the callback passed to onStartLocation and unregisters in onDestroy
 * only while it is still the current instance.
 */
package com.solrovo.hexin.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.mine.fansItemModify.FootballClubInfo;
import com.solrovo.hexin.search.FriendActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class MessageConversation extends TitleBarActivity implements RongIM.LocationProvider {
    private String mTargetId;
    private String mTargetIds;
    /**
     * This holds the most recently created instance; onCreate sets it and onDestroy clears it.
     */
    public static MessageConversation conversation;
    Conversation.ConversationType conversationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.message_conversation);
        conversation = this;
        Intent intent = getIntent();
        // getData() must not be null here or this line throws; a missing title parameter gives a
        // null title.
        setTitle(getIntent().getData().getQueryParameter("title"));
        RongIM.setLocationProvider(this);
        getIntentData(intent);
        setActionEnable(true);
        // conversationType is set only by enterFragment inside getIntentData, so that call must
        // come first; types other than GROUP and PRIVATE leave the action type unset.
        switch (conversationType) {
            case GROUP:
                setActionType(TitleBarActivity.ActionType.group);
                break;
            case PRIVATE:
                setActionType(ActionType.user);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The identity check means that destroying an older instance does not remove a newer
        // instance's provider registration.
        if (conversation == this) {
            conversation = null;
            RongIM.setLocationProvider(null);
        }
        super.onDestroy();
    }

    private Conversation.ConversationType mConversationType;

    private void getIntentData(Intent intent) {
        mTargetId = intent.getData().getQueryParameter("targetId");
        mTargetIds = intent.getData().getQueryParameter("targetIds");
        // The upper-cased last path segment must name an enum constant, or valueOf throws
        // IllegalArgumentException.
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
        enterFragment(mConversationType, mTargetId);
    }

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        conversationType = mConversationType;
        // The fragment comes from the layout installed by setView, so setView must run before this
        // lookup.
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation")
                .appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();
        fragment.setUri(uri);
    }

    @Override
    public void onAction() {
        super.onAction();
        Intent intent;
        switch (conversationType) {
            case GROUP:
                // Ids longer than five characters belong to clubs, shorter ones to teams
                if (mTargetId.length() > 5) {
                    intent = new Intent(getContext(), FootballClubInfo.class);
                    intent.putExtra("cid", mTargetId);
                } else {
                    intent = new Intent(getContext(), FootballTeamInfo.class);
                    intent.putExtra("tid", mTargetId);
                }
                startActivity(intent);
                break;
            case PRIVATE:
                intent = new Intent(getContext(), FriendActivity.class);
                intent.putExtra("uid", mTargetId);
                startActivity(intent);
                break;
        }
    }

    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
        mLastLocationCallback = lastLocationCallback;
    }

    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {
        // The callback is kept so it can be retrieved later through getLastLocationCallback.
        setLastLocationCallback(locationCallback);
        Intent intent = new Intent(context, SOSOLocationActivity.class);
        // The given context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
