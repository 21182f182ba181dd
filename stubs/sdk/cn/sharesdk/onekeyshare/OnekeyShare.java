// Stand-in for ShareSDK's OnekeyShare (not served by any registry): show() records what was to be shared, nothing is sent.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
    /** Each shown share as "platform|title|text|url|imagePath". */
    public static final List<String> shared = new ArrayList<>();
    private String platform, title, text, url, imagePath;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSilent(boolean silent) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        synchronized (shared) {
            if (shared.size() >= 20) shared.remove(0);
            shared.add(platform + "|" + title + "|" + text + "|" + url + "|" + imagePath);
        }
    }
}
