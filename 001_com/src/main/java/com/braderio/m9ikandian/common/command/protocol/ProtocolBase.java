/*
 * Base for ways of reaching a box: each instance keeps the type it was created with and a listener
 * that subclasses call back once a box answers.
 */
package com.braderio.m9ikandian.common.command.protocol;

import com.braderio.m9ikandian.common.box.BoxInfo;

public abstract class ProtocolBase {
    private int type;

    public ProtocolBase(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    protected ProtocolCallback listener;

    public void setListener(ProtocolCallback listener) {
        this.listener = listener;
    }

    /**
     * No-op by default, so types that do not override sendCtrl or disconnect ignore the call.
     */
    public void sendCtrl(int action) {

    }

    public void disconnect() {

    }

    public abstract void release();

    public abstract void deployServer(Object server);

    public abstract void connect(BoxInfo boxInfo, String ip, String port);

    public interface ProtocolCallback {
        void onResult(int type, BoxInfo boxInfo, String ip, String port, ProtocolBase protocol);
    }
}
