// Stand-in for the app's web back end (which can't be had here): feedback on a programme.
package com.braderio.backend;

/**
 * /jitvui/action/feedback/getFeedback.action takes a report (playType, programId, programName,
 * playAppName, reason); the server's record keeps it.
 */
final class FeedbackEndpoints {

    private FeedbackEndpoints() {
    }

    static void addTo(BackendServer server) {
        server.handle("/jitvui/action/feedback/getFeedback.action", request -> Reply.json("{\"result\":1}"));
    }
}
