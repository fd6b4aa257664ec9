package com.qihoo360.videosdk.export.support;

import android.os.Bundle;

/**
 * Starts an embedded feed view from the host's code with the extra_key_* arguments.
 */
public interface StartInterface {

    void manualStart(Bundle args);
}
