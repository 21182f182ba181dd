// Stand-in for the Rong IM kit (not served by any registry): its context singleton, always present.
package io.rong.imkit;

public class RongContext {
    private static final RongContext instance = new RongContext();

    public static RongContext getInstance() {
        return instance;
    }
}
