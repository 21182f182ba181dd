// Stand-in for the SMSSDK of mob.com (not served by any registry): the event callback.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
