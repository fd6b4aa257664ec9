// Stand-in for the app's web back end (which can't be had here): the app's version check and its APK.
package com.braderio.backend;

/**
 * The version check at the three paths the app asks it at (latestversion.action), answered from
 * app_update.json with its APK's address on this server, and /download/update.apk, a small APK.
 */
final class AppUpdateEndpoints {

    private AppUpdateEndpoints() {
    }

    static void addTo(BackendServer server) {
        Endpoint latest = request -> Reply.json(DataFiles.read("app_update.json").replace("{base}", server.baseUrl()));
        server.handle("/jitvui/version/channel/latestversion.action", latest);
        server.handle("/api/version/channel/latestversion.action", latest);
        server.handle("/app/version/channel/latestversion.action", latest);
        server.handle("/download/update.apk",
                request -> Reply.bytes("application/vnd.android.package-archive", DataFiles.bytes("update.apk")));
    }
}
