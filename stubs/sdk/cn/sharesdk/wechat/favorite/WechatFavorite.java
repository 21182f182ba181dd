// Stand-in for ShareSDK's WeChat platform (not served by any registry): only its name.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
