// Stand-in for the Rong IM kit (not served by any registry): connects at once, opens MessageConversation through its rong:// URI, no messages travel.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(io.rong.message.LocationMessage message);
        }
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    private static final RongIM instance = new RongIM();
    private static LocationProvider locationProvider;
    private static UserInfoProvider userInfoProvider;
    private static GroupInfoProvider groupInfoProvider;
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Map<String, Group> groupInfoCache = new HashMap<>();
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;
    private OnReceiveUnreadCountChangedListener unreadCountChangedListener;
    private final RongIMClient client = new RongIMClient();

    public static RongIM getInstance() {
        return instance;
    }

    /** Used by Action.connectRongyun: every token connects, the token standing for the user id. */
    public static RongIMClient connect(final String token, final RongIMClient.ConnectCallback callback) {
        // Unlike the Rong kit, which connects to its server and may answer onTokenIncorrect or
        // onError, this stub succeeds for every token, posting the token itself to the main looper
        // as the user id.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess(token);
            }
        });
        return instance.client;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    /**
     * isCacheUserInfo is ignored: answers from the provider are never cached here, whereas the
     * Rong kit caches them when the flag is true.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    public void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    /**
     * The conversation types are ignored: the listener hears only the counts passed to
     * setUnreadCount.
     */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... types) {
        unreadCountChangedListener = listener;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public void refreshGroupInfoCache(Group group) {
        groupInfoCache.put(group.getId(), group);
    }

    /** What a chat shows for this user: the cached info, else the provider's (RongContext.getUserInfoFromCache). */
    UserInfo userInfo(String userId) {
        UserInfo u = userInfoCache.get(userId);
        return u != null || userInfoProvider == null ? u : userInfoProvider.getUserInfo(userId);
    }

    Group groupInfo(String groupId) {
        Group g = groupInfoCache.get(groupId);
        return g != null || groupInfoProvider == null ? g : groupInfoProvider.getGroupInfo(groupId);
    }

    /** For tests: messages have arrived and the unread total is now count; the listener hears it on the main thread. */
    public void setUnreadCount(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (unreadCountChangedListener != null) unreadCountChangedListener.onMessageIncreased(count);
            }
        });
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(type.getName()).appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
