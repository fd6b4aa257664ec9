// Stand-in for the TV-side app (the real one can't be had here): one phone's command connection.
package com.braderio.tvbox;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * One phone on the command channel: reads its frames and writes the TV's.
 *
 * <p>Phone to TV (BasePacket.toByteBuffer): big-endian ints appVersionCode, ctrlType, packageSize,
 * contentSize; when the phone takes the TV as version 64 or more, three more ints (encode flag 1,
 * 0, 0) and a body encoded as in TvEncryption. The header size is packageSize - contentSize, 16 or
 * 28. The stream is read frame by frame, so frames may share a read or span reads.
 *
 * <p>TV to phone (the reader in the phone's listener.ConnectionManager): ints len, type, code,
 * dataLen, then in the new form serial, checkSum, bodyLen, then dataLen bytes of UTF-8 text,
 * encoded in the new form. The phone picks the form by AppConfig.tvVersionCode at the moment it
 * parses, and that field is set only by MessageReceiver when it handles the server-info answer,
 * two handler turns after the parse. So the answer itself is parsed with the version the phone
 * had before it: 0 on a first connection (16-byte header, plain body), or the version of the TV
 * it talked to last (the field is never reset on disconnect). The phone writes its own frames by
 * that same field, so the answer is written in the form of the phone's frames received so far on
 * this connection (16 bytes until one says otherwise), and every frame after the answer in the
 * form of this TV's version. Each frame goes out in one write: the phone's reader does not join a
 * frame split across reads. A frame sent right after the answer, before the phone has handled it,
 * would still be parsed in the old form.
 */
final class PhoneLink implements Runnable {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final TvBox tv;
    private final Socket socket;
    private boolean newForm;
    private boolean answered;
    private int serial;

    PhoneLink(TvBox tv, Socket socket) {
        this.tv = tv;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                in.readInt(); // the phone's app version code
                int ctrlType = in.readInt();
                int packageSize = in.readInt();
                int contentSize = in.readInt();
                int headerSize = packageSize - contentSize;
                if (contentSize < 0 || (headerSize != 16 && headerSize != 28)) {
                    throw new IOException("bad frame header: size " + packageSize + ", body " + contentSize);
                }
                boolean encoded = false;
                if (headerSize == 28) {
                    encoded = in.readInt() == 1;
                    in.readInt();
                    in.readInt();
                }
                byte[] body = new byte[contentSize];
                in.readFully(body);
                String text = new String(body, UTF_8);
                synchronized (this) {
                    if (!answered) {
                        newForm = headerSize == 28;
                    }
                }
                tv.onPacket(this, new Received(ctrlType, encoded ? TvEncryption.decode(text) : text, headerSize == 28));
            }
        } catch (IOException e) {
            // end of stream, a closed socket or a frame that makes no sense: the link is done
        } finally {
            close();
            tv.linkClosed(this);
        }
    }

    /** Writes one frame; the server-info answer passes handshake = true (see the class comment). */
    synchronized void send(int ctrlType, String json, boolean handshake) {
        boolean form = answered ? tv.versionCode() >= TvBox.VERSION_THRESHOLD : newForm;
        byte[] body = (form ? TvEncryption.encode(json) : json).getBytes(UTF_8);
        int headerSize = form ? 28 : 16;
        ByteBuffer frame = ByteBuffer.allocate(headerSize + body.length);
        frame.putInt(headerSize + body.length).putInt(ctrlType).putInt(0).putInt(body.length);
        if (form) {
            frame.putInt(++serial).putInt(0).putInt(body.length);
        }
        frame.put(body);
        try {
            OutputStream out = socket.getOutputStream();
            out.write(frame.array());
            out.flush();
        } catch (IOException e) {
            close();
        }
        if (handshake) {
            answered = true;
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
