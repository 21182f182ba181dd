// Stand-in for ShareSDK's WeChat platform (not served by any registry): only its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
