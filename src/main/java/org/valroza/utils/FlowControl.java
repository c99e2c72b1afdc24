/*
 * Holds one volatile boolean flag that any thread can set and read.
 */
package org.valroza.utils;

public class FlowControl {
    private volatile boolean mWork = false;

    public void setWorking(boolean flag) {
        mWork = flag;
    }

    public boolean isWorking() {
        return mWork;
    }
}
