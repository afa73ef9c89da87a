/*
 * Keeps one process-wide app object that owns a single-thread MeasurementExecutor, a listener list
 * and a registry, and builds a zzax record of the installed package on first request. getInstance
 * and getAppInfo both use double-checked locking on volatile fields, so concurrent callers get one
 * fully built object. Work handed to execute runs on the executor's MeasurementThread, which is
 * what checkWorkerThread tests for. A task that throws is passed to the handler stored by
 * setExceptionHandler, which MeasurementFuture reads back through getExceptionHandler.
 */
package analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.gtm.zzax;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsApp {
    private final Context context;
    private final MeasurementExecutor executor;
    private final List listeners;
    private final AnalyticsRegistry registry;
    private volatile zzax appInfo;
    private Thread.UncaughtExceptionHandler exceptionHandler;
    private static volatile AnalyticsApp instance;

    /**
     * Keeps the application context rather than the caller's, so the singleton never holds an
     * Activity. checkNotNull rejects a context whose application context is null.
     */
    AnalyticsApp(Context context) {
        Context appContext = context.getApplicationContext();
        Preconditions.checkNotNull(appContext);
        this.context = appContext;
        this.executor = new MeasurementExecutor(this);
        this.listeners = new CopyOnWriteArrayList();
        this.registry = new AnalyticsRegistry();
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static AnalyticsApp getInstance(Context context) {
        Preconditions.checkNotNull(context);
        if (instance == null) {
            synchronized (AnalyticsApp.class) {
                if (instance == null) {
                    instance = new AnalyticsApp(context);
                }
            }
        }
        return instance;
    }

    static Thread.UncaughtExceptionHandler getExceptionHandler(AnalyticsApp app) {
        return app.exceptionHandler;
    }

    /**
     * Passes only on threads made by MeasurementThreadFactory, which are the executor's worker
     * threads.
     */
    public static void checkWorkerThread() {
        if (!(Thread.currentThread() instanceof MeasurementThread)) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    /**
     * Built once under the instance lock and then returned as is, so a later change to the
     * installed package is not picked up.
     */
    public final zzax getAppInfo() {
        if (this.appInfo == null) {
            synchronized (this) {
                if (this.appInfo == null) {
                    zzax appInfo = new zzax();
                    PackageManager packageManager = this.context.getPackageManager();
                    String packageName = this.context.getPackageName();
                    appInfo.zzi(packageName);
                    appInfo.zzj(packageManager.getInstallerPackageName(packageName));
                    PackageInfo packageInfo = null;
                    // When the package lookup fails, the label stays the package name and the
                    // version stays null.
                    try {
                        packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException ignored) {
                        Log.e("GAv4", "Error retrieving package info: appName set to " + packageName);
                    }
                    String version = null;
                    if (packageInfo != null) {
                        CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                        // An empty or null application label falls back to the package name; for
                        // example, an empty label with package "a.b" stores "a.b" through zzk.
                        packageName = TextUtils.isEmpty(applicationLabel) ? packageName : applicationLabel.toString();
                        version = packageInfo.versionName;
                    }
                    appInfo.zzk(packageName);
                    appInfo.zzl(version);
                    this.appInfo = appInfo;
                }
            }
        }
        return this.appInfo;
    }

    public final void execute(Runnable runnable) {
        Preconditions.checkNotNull(runnable);
        this.executor.submit(runnable);
    }

    /**
     * The handler is read on the worker thread in MeasurementFuture.setException, so one set here
     * applies to tasks that fail after it.
     */
    public final void setExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        this.exceptionHandler = handler;
    }
}
