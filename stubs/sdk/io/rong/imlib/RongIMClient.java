// Stand-in for the Rong IM client library (not served by any registry): operations succeed at once, nothing is sent.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Group;

public class RongIMClient {
    public enum ErrorCode { UNKNOWN }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** Used by Action.connectRongyun through RongIM.connect. */
    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    private final List<Group> groups = new ArrayList<>();

    public void syncGroup(List<Group> groups, final OperationCallback callback) {
        this.groups.clear();
        if (groups != null) this.groups.addAll(groups);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }
}
