// Stand-in for the app's web back end (which can't be had here): the list of what it serves.
package com.braderio.backend;

/**
 * Every group of endpoints the back-end stand-in serves. A new part of the app adds its group
 * here: a class with an addTo(BackendServer) that calls handle(path, endpoint) per path.
 */
final class Routes {

    private Routes() {
    }

    static void addAll(BackendServer server) {
        VideoFeedEndpoints.addTo(server);
        VideoPageEndpoints.addTo(server);
        TvRecommendEndpoints.addTo(server);
        AccountEndpoints.addTo(server);
        DetailEndpoints.addTo(server);
        AppUpdateEndpoints.addTo(server);
        FeedbackEndpoints.addTo(server);
        OrderEndpoints.addTo(server);
        PortalStartEndpoints.addTo(server);
        SpeechEndpoints.addTo(server);
        TvAppUpdateEndpoints.addTo(server);
    }
}
