// Stand-in for the TV app's web back end (which can't be had here): its recommendations.
package com.braderio.backend;

/**
 * The TV app's endpoint: /jitvui/action/tv/recommend.action, the main screen's recommendations
 * (groups "bigHorizonVideo" and "smallHorizonVideo"), answered from tv_recommend.json.
 */
final class TvRecommendEndpoints {

    private TvRecommendEndpoints() {
    }

    static void addTo(BackendServer server) {
        server.handle("/jitvui/action/tv/recommend.action", request -> Reply.json(DataFiles.read("tv_recommend.json")));
    }
}
