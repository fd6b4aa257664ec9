// Stand-in for the TV-side app (the real one can't be had here): one packet it got from a phone.
package com.braderio.tvbox;

/** A packet the stand-in TV received: its ctrl type, the decoded body text and the frame form. */
public final class Received {
    public final int ctrlType;
    /** The body as text, already decoded when it came encoded. */
    public final String body;
    /** True when the phone wrote the 28-byte header with an encoded body (it took the TV as 64+). */
    public final boolean newForm;
    /** Set once awaitPacket has handed this packet out. */
    boolean taken;

    Received(int ctrlType, String body, boolean newForm) {
        this.ctrlType = ctrlType;
        this.body = body;
        this.newForm = newForm;
    }

    @Override
    public String toString() {
        return ctrlType + (newForm ? " (28-byte header) " : " (16-byte header) ") + body;
    }
}
