// Stand-in for the Rong IM kit (not served by any registry): its context singleton, always present; it answers the user and group info a chat shows.
package io.rong.imkit;

public class RongContext {
    private static final RongContext instance = new RongContext();

    public static RongContext getInstance() {
        return instance;
    }

    public io.rong.imlib.model.UserInfo getUserInfoFromCache(String userId) {
        return RongIM.getInstance().userInfo(userId);
    }

    public io.rong.imlib.model.Group getGroupInfoFromCache(String groupId) {
        return RongIM.getInstance().groupInfo(groupId);
    }
}
