package com.braderio.m9ikandian.common.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.braderio.m9ikandian.AppBuildConfig;
import com.braderio.m9ikandian.app.AppApplication;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ConnStateHandler;
import com.braderio.m9ikandian.common.command.listener.NetworkStateHandler;
import com.braderio.m9ikandian.common.lifecycle.AppVisibilityTracker;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.SoundManager;
import com.braderio.m9ikandian.component.receiver.ScreenReceiver;
import com.braderio.m9ikandian.component.service.ShakeService;
import com.liulishuo.filedownloader.FileDownloader;
import com.igexin.sdk.PushManager;
import com.tendcloud.tenddata.TCAgent;
import com.cantv.remote.assistant.android.R;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone app's Application: it sets up what the rest of the app reads from it, holds the one
 * HTTP client and keeps track of the screen in front.
 */
public class M9iApp extends AppApplication {

    private static M9iApp instance;
    private static Activity currentActivity;
    private static final List<Activity> activities = new LinkedList<Activity>();

    // 0 on the splash screen, 1 and 2 while the control screen is shown and paused
    public static int installCount;
    public static String installResourceType;
    public static String installResourceNumber;
    public static boolean tcAgentInitialized;

    private com.b.a.c_2 liteHttp;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static M9iApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.mContext = this;
        AppConfig.appName = getString(R.string.app_name);
        AppConfig.appVersion = AppBuildConfig.VERSION_NAME;
        AppConfig.appChannel = AppBuildConfig.FLAVOR;
        AppConfig.inflater = LayoutInflater.from(this);
        liteHttp = new com.b.a.c_2();
        CrashHandler.getInstance().init(this);
        SoundManager.getInstance(this).init();
        // the video feed SDK; this build is not the China Mobile one
        NewsSdkInitializer.init(this, false);
        // the command channel to the TV app (one a process), with what keeps the app's state in
        // step with it
        if (ConnectionManager.getInstance() == null) {
            ConnectionManager.init();
            ConnectionManager.getInstance().addStateListener(new ConnStateHandler());
            IntegerNotifier.getInstance().register(new NetworkStateHandler());
        }
        registerActivityLifecycleCallbacks(new AppVisibilityTracker());
        ScreenReceiver.initReceiver(this);
        // shaking the phone opens the remote
        startService(new Intent(this, ShakeService.class));
        FileDownloader.setup(this);
        // analytics: the pages' start and end are reported once this is set
        TCAgent.init(this, AppBuildConfig.APPLICATION_ID, AppConfig.appChannel);
        tcAgentInitialized = true;
        // push messages reach MyPushReceiver through the push client
        PushManager.getInstance().initialize(this);
    }

    public com.b.a.c_2 getLiteHttp() {
        return liteHttp;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * The screen in front; a FragmentActivity also becomes the navigator that dialogs and
     * packets from the TV are shown on.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        if (activity instanceof FragmentActivity) {
            instance.setNavigator((FragmentActivity) activity);
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
