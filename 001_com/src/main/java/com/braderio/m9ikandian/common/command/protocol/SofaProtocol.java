/*
 * Finds and installs a TV-side server over HTTP. connect first checks that TCP port 8899 on the
 * box accepts a connection, then probes HTTP on the port field, stepping up through the allowed
 * range until one port answers and the listener is told. deployServer uploads the bundled
 * tv_server.apk to whatever port that field holds.
 */
package com.braderio.m9ikandian.common.command.protocol;

import android.util.Log;

import com.b.a.d.c_2;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.box.BoxInfo;
import com.braderio.m9ikandian.common.util.FileUploader;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SofaProtocol extends ProtocolBase {
    private final String LOG_TAG = "SofaProtocol";

    public SofaProtocol(int type) {
        super(type);
    }

    /**
     * Shared by probing and deployServer and never reset, so after a probe succeeds at 8900, later
     * uploads and probes start at 8900.
     */
    private int port = 8899;

    @Override
    public void deployServer(Object server) {
        // A null server does nothing; an asset that cannot be opened is only logged.
        if (server != null) {
            String ip = String.valueOf(server);
            try {
                FileUploader.upload(null, 0, 0, 0, M9iApp.getInstance().getAssets().open("tv_server.apk"), String.format("http://%s:%s", ip, port));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void connect(final BoxInfo boxInfo, final String ip, final String port) {
        M9iApp.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    // If 8899 refuses, the exception skips probing, so the listener is never
                    // called.
                    socket.connect(new InetSocketAddress(ip, 8899));
                    probePort(ip, boxInfo, port);
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void release() {

    }

    // Tries the server ports 8899 to 8902 in turn until one answers
    private void probePort(final String ip, final BoxInfo boxInfo, final String customPort) {
        RequestHelper.getWithCallback(M9iApp.getInstance().getLiteHttp(), String.format("http://%s:%s", ip, port), 1, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String stringResponse) {
                Log.d(LOG_TAG, "success: ip = [" + ip + "], port = [" + port + "]");
                if (listener != null) {
                    listener.onResult(getType(), boxInfo, ip, customPort, SofaProtocol.this);
                }
            }

            @Override
            public void onFailure(int code, c_2 httpError, int errorCode) {
                // Trace: failures at 8899, 8900 and 8901 step up to 8902; a failure at 8902 ends
                // the probe with no callback.
                if (8898 < port && port < 8902) {
                    Log.d(LOG_TAG, "fail: ip = [" + ip + "], port = [" + port + "]");
                    port++;
                    probePort(ip, boxInfo, customPort);
                }
            }
        });
    }
}
