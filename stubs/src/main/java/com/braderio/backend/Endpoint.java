// Stand-in for the app's web back end (which can't be had here): the handler of one path.
package com.braderio.backend;

import java.io.IOException;

/**
 * Answers the requests to one path of the back-end stand-in.
 */
public interface Endpoint {

    Reply answer(Request request) throws IOException;
}
