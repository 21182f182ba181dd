// Stand-in for the SMSSDK of mob.com (not served by any registry): issues a random code per phone, logs it instead of sending a text, and accepts only that code; events reach the handlers on a background thread.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean right = code != null && code.equals(codes.get(phone));
        deliver(EVENT_SUBMIT_VERIFICATION_CODE, right ? RESULT_COMPLETE : RESULT_ERROR,
                right ? null : new Throwable("wrong verification code"));
    }

    /** The code last issued for this phone, or null; the replacement server checks checkCode against it. */
    public static String issuedCode(String phone) {
        return phone == null ? null : codes.get(phone);
    }

    private static void deliver(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            public void run() {
                for (EventHandler handler : handlers) handler.afterEvent(event, result, data);
            }
        }).start();
    }
}
