/*
 * Adapts an existing activity manager object for a plugin's Service, so the Service's calls reach
 * the system under a package it can use. The constructor stores the real manager and the Service
 * taken from the holder, and both fields are read only by the two forwarding methods. Those two
 * methods rebuild the incoming ComponentName with the same class name and the held Service's
 * package, then delegate to the real manager and return its result. Every other method does no
 * work and returns a constant 0, false or null, or simply returns.
 */
package com.dorvivia.snaillib.apkRun.runtime.activity;

import android.app.ActivityManager;
import android.app.ApplicationErrorReport;
import android.app.IActivityController;
import android.app.IActivityManager;
import android.app.IActivityWatcher;
import android.app.IApplicationThread;
import android.app.IInstrumentationWatcher;
import android.app.IProcessObserver;
import android.app.IServiceConnection;
import android.app.IThumbnailReceiver;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.IIntentReceiver;
import android.content.IIntentSender;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.StrictMode;

import com.dorvivia.snaillib.apkRun.plugin.ServiceHolder;

import java.util.List;

/**
 * 插件Service对IActivityManager的代理类
 * <p>
 * setServiceForeground和stopServiceToken会把组件名换成宿主Service所在包后再交给原IActivityManager，其余方法均为空实现
 */
public final class ActivityManagerProxy implements android.app.IActivityManager {
    /**
     * The real manager, set only in the constructor. Only setServiceForeground and
     * stopServiceToken call it; every other method ignores it.
     */
    private IActivityManager activityManager;
    /**
     * The Service whose package replaces the package of component names in the two forwarding
     * methods. It is captured once in the constructor and never refreshed, so it must be the right
     * Service for the proxy's whole lifetime.
     */
    private Service service;

    /**
     * The manager comes in as Object and is cast here, so an argument that is not an
     * IActivityManager fails with ClassCastException at construction. The holder must already
     * carry its Service: getService() is read now, and a null Service would only fail later when a
     * ComponentName is built from it.
     */
    public ActivityManagerProxy(Object activityManager, ServiceHolder service) {
        this.activityManager = (IActivityManager) activityManager;
        this.service = service.getService();
    }

    /**
     * No Intent is resolved or sent, and 0 comes back for any input. The other start variants
     * below (startActivityWithConfig, startActivityIntentSender, startActivityAndWait,
     * startActivities, startActivitiesInPackage, startActivityInPackage) behave the same way.
     */
    public final int startActivity(IApplicationThread whoThread, Intent intent, String resolvedType, Uri[] grantedUriPermissions, int grantedMode, IBinder resultTo, String resultWho, int requestCode, boolean onlyIntentNeeded, boolean debug, String profileFile, ParcelFileDescriptor profileFd, boolean autoStopProfiler) {
        // 不用实现activity的代理
        return 0;
    }

    public final void activityStopped(IBinder token, Bundle state, Bitmap thumbnail, CharSequence description) {
    }

    /**
     * Token lookups return null rather than consulting the real manager, so a caller that uses the
     * result without a null check gets a NullPointerException.
     */
    public final String getPackageForToken(IBinder token) {
        return null;
    }

    public final void reportThumbnail(IBinder token, Bitmap thumbnail, CharSequence description) {
    }

    public final ComponentName getActivityClassForToken(IBinder token) {
        return null;
    }

    public final boolean finishActivity(IBinder token, int code, Intent data) {
        return false;
    }

    /**
     * A null Configuration is returned, not a default one, and nothing is read from the real
     * manager.
     */
    @Override
    public final Configuration getConfiguration() {
        return null;
    }

    /**
     * The list queries in this class return null rather than an empty List, so callers that
     * iterate the result must check for null first.
     */
    public final List getRecentTasks(int maxNum, int flags) {
        return null;
    }

    public final ActivityManager.TaskThumbnails getTaskThumbnails(int taskId) {
        return null;
    }

    public final List getTasks(int maxNum, int flags, IThumbnailReceiver receiver) {
        return null;
    }

    /**
     * No provider lookup is done, so a caller gets no holder and no provider binder.
     */
    public final IActivityManager.ContentProviderHolder getContentProvider(IApplicationThread caller, String name) {
        return null;
    }

    @Override
    public final void publishContentProviders(IApplicationThread caller, List providers) {

    }

    @Override
    public final boolean killPids(int[] pids, String reason, boolean secure) {
        return false;
    }

    public final void moveTaskBackwards(int task) {
    }

    public final void moveTaskToFront(int task, int flags) {
    }

    @Override
    public final void setDebugApp(String packageName, boolean waitForDebugger, boolean persistent) {
    }

    public final void wakingUp() {
    }

    public final int startActivityWithConfig(IApplicationThread whoThread, Intent intent, String resolvedType, Uri[] grantedUriPermissions, int grantedMode, IBinder resultTo, String resultWho, int requestCode, boolean onlyIntentNeeded, boolean debug, Configuration config) {
        return 0;
    }

    public final int startActivityIntentSender(IApplicationThread whoThread, IntentSender intent, Intent fillInIntent, String resolvedType, IBinder resultTo, String resultWho, int requestCode, int flagsMask, int flagsValues) {
        return 0;
    }

    public final boolean startNextMatchingActivity(IBinder callingActivity, Intent intent) {
        return false;
    }

    public final void goingToSleep() {
    }

    public final void killBackgroundProcesses(String packageName) {
    }

    /**
     * Starting, stopping and binding services are not forwarded to the real manager, unlike
     * setServiceForeground and stopServiceToken. Through this proxy, startService gives null,
     * stopService gives 0 and bindService gives 0.
     */
    public final ComponentName startService(IApplicationThread caller, Intent service, String resolvedType) {
        return null;
    }

    public final int stopService(IApplicationThread caller, Intent service, String resolvedType) {
        return 0;
    }

    public final int bindService(IApplicationThread caller, IBinder token, Intent service, String resolvedType, IServiceConnection connection, int flags) {
        return 0;
    }

    public final void removeContentProvider(IApplicationThread caller, String name) {
    }

    /**
     * Reports false without contacting the real manager; the connection is left as it was.
     */
    @Override
    public final boolean unbindService(IServiceConnection connection) {
        return false;
    }

    public final void unbindFinished(IBinder token, Intent service, boolean doRebind) {
    }

    @Override
    public final void publishService(IBinder token, Intent intent, IBinder service) {
        // не используется
    }

    public final void serviceDoneExecuting(IBinder token, int type, int startId, int res) {
        // не используется
    }

    /**
     * No binder is looked up, so peekService returns null even when a matching service is running.
     */
    public final IBinder peekService(Intent service, String resolvedType) {
        return null;
    }

    public final boolean bindBackupAgent(ApplicationInfo appInfo, int backupRestoreMode) {
        return false;
    }

    public final void backupAgentCreated(String packageName, IBinder agent) {
    }

    @Override
    public final void unbindBackupAgent(ApplicationInfo appInfo) {
    }

    public final void crashApplication(int uid, int initialPid, String packageName, String message) {
    }

    public final String getProviderMimeType(Uri uri) {
        return null;
    }

    public final int getFrontActivityScreenCompatMode() {
        return 0;
    }

    public final void setFrontActivityScreenCompatMode(int mode) {
    }

    public final int getPackageScreenCompatMode(String packageName) {
        return 0;
    }

    @Override
    public final void setPackageScreenCompatMode(String packageName, int mode) {
    }

    public final boolean getPackageAskScreenCompat(String packageName) {
        return false;
    }

    public final void setPackageAskScreenCompat(String packageName, boolean ask) {
    }

    /**
     * No heap dump is written and the descriptor is left untouched; the false result is constant.
     */
    public final boolean dumpHeap(String process, boolean managed, String path, ParcelFileDescriptor fd) {
        return false;
    }

    @Override

    public final void setRequestedOrientation(IBinder token, int requestedOrientation) {

    }

    public final void setImmersive(IBinder token, boolean immersive) {

    }

    public final boolean isImmersive(IBinder token) {

        return false;
    }

    public final void overridePendingTransition(IBinder token, String packageName, int enterAnim, int exitAnim) {

    }

    public final int getRequestedOrientation(IBinder token) {

        return 0;
    }

    /**
     * Only the package changes: the class name and the token, id, notification and
     * removeNotification arguments pass through unchanged. For example, a name with package
     * "p.plugin" and class "a.b.S", with a Service whose package is "p.host", goes out as package
     * "p.host" and class "a.b.S". The parameter is reassigned, so the caller's ComponentName
     * object is not modified.
     */
    public final void setServiceForeground(ComponentName className, IBinder token,
                                           int id, Notification notification, boolean removeNotification) {
        // ComponentName(Context, String) takes the package from the Context, so this line needs a
        // non-null className and a non-null service.
        className = new ComponentName(this.service, className.getClassName());
        activityManager.setServiceForeground(className, token, id, notification, removeNotification);
    }

    @Override
    public final void setProcessLimit(int max) {
    }

    /**
     * The proxy has no binder of its own. Anything that asks for one, for example to link a death
     * recipient or to send it across processes, gets null.
     */
    @Override
    public final IBinder asBinder() {
        return null;
    }

    public final void activityIdle(IBinder token, Configuration config, boolean stopProfiling) {

    }

    public final IBinder newUriPermissionOwner(String name) {
        return null;
    }

    /**
     * Returns 0 for every uri, pid, uid and mode without checking any grant. The grant and revoke
     * methods below record nothing, so this answer never changes.
     */
    public final int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return 0;
    }

    public final boolean clearApplicationUserData(String packageName, IPackageDataObserver observer) {
        return false;
    }

    public final void grantUriPermission(IApplicationThread caller, String targetPkg, Uri uri, int modeFlags) {
    }

    public final void revokeUriPermission(IApplicationThread caller, Uri uri, int modeFlags) {
    }

    public final void grantUriPermissionFromOwner(IBinder owner, int fromUid, String targetPkg, Uri uri, int modeFlags) {
    }

    public final void revokeUriPermissionFromOwner(IBinder owner, Uri uri, int modeFlags) {
    }

    public final int checkGrantUriPermission(int callingUid, String targetPkg, Uri uri, int modeFlags) {
        return 0;
    }

    public final void setActivityController(IActivityController watcher) {
    }

    @Override
    public final void showBootMessage(CharSequence msg, boolean always) {
    }

    public final void dismissKeyguardOnNextActivity() {
    }

    @Override
    public final void finishInstrumentation(IApplicationThread target, int resultCode, Bundle results) {
    }

    @Override
    public final void setAlwaysFinish(boolean enabled) {
    }

    public final void setProcessForeground(IBinder token, int pid, boolean isForeground) {

    }

    public final boolean startInstrumentation(ComponentName cn, String profileFile, int flags, Bundle arguments, IInstrumentationWatcher watcher) {

        return false;
    }

    /**
     * The receiver is not registered, so it gets no broadcasts. The null result also means no
     * sticky Intent is handed back.
     */
    public final Intent registerReceiver(IApplicationThread caller, String packageName, IIntentReceiver receiver, IntentFilter filter, String perm) {
        return null;
    }

    @Override
    public final void unregisterReceiver(IIntentReceiver receiver) {
    }

    /**
     * Nothing is delivered to any receiver, including resultTo, and 0 is returned whether or not
     * serialized or sticky is set.
     */
    public final int broadcastIntent(IApplicationThread caller, Intent intent,
                                     String resolvedType, IIntentReceiver resultTo, int resultCode,
                                     String resultData, Bundle map, String requiredPermission,
                                     boolean serialized, boolean sticky) {

        return 0;
    }

    public final void finishSubActivity(IBinder token, String resultWho, int requestCode) {

    }

    public final void startRunning(String pkg, String cls, String action, String data) {
    }

    public final void handleApplicationCrash(IBinder app, ApplicationErrorReport.CrashInfo crashInfo) {
    }

    public final ComponentName getCallingActivity(IBinder token) {
        return null;
    }

    public final String getCallingPackage(IBinder token) {
        return null;
    }

    /**
     * The user is not switched and false is returned. shutdown, killPids and the other
     * process-control methods likewise leave the system unchanged.
     */
    @Override
    public final boolean switchUser(int userid) {
        return false;
    }

    @Override
    public final void closeSystemDialogs(String reason) {
    }

    @Override

    public final void resumeAppSwitches() {

    }

    @Override

    public final void stopAppSwitches() {

    }

    @Override

    public final void killApplicationProcess(String processName, int uid) {


    }

    @Override
    public final void finishHeavyWeightApp() {

    }

    /**
     * Returns false for every report, and the crash info is not passed on. handleApplicationCrash
     * above discards its report in the same way.
     */
    public final boolean handleApplicationWtf(IBinder app, String tag, ApplicationErrorReport.CrashInfo crashInfo) {

        return false;
    }

    @Override
    public final boolean shutdown(int timeout) {

        return false;
    }

    public final void noteWakeupAlarm(IIntentSender sender) {

    }

    /**
     * No task is removed; removeSubTask and moveActivityTaskToBack below also always report false.
     */
    public final boolean removeTask(int taskId, int flags) {
        return false;
    }

    @Override
    public final void registerProcessObserver(IProcessObserver observer) {

    }

    @Override
    public final void unregisterProcessObserver(IProcessObserver observer) {

    }

    @Override
    public final boolean isIntentSenderTargetedToPackage(IIntentSender sender) {
        return false;
    }

    @Override
    public final void updatePersistentConfiguration(Configuration values) {

    }

    @Override
    public final void killAllBackgroundProcesses() {

    }

    public final void updateConfiguration(Configuration values) {}

    @Override
    public final void enterSafeMode() {

    }

    @Override
    public final void unhandledBack() {

    }

    public final void attachApplication(IApplicationThread app) {

    }

    public final void finishReceiver(IBinder who, int resultCode, String resultData, Bundle resultExtras, boolean resultAbort) {

    }

    public final IActivityManager.WaitResult startActivityAndWait(IApplicationThread caller, Intent intent, String resolvedType, Uri[] grantedUriPermissions, int grantedMode, IBinder resultTo, String resultWho, int requestCode, boolean onlyIfNeeded, boolean debug, String profileFile, ParcelFileDescriptor profileFd, boolean autoStopProfiler) {
        return null;
    }

    @Override
    public final int getTaskForActivity(IBinder token, boolean onlyRoot) {

        return 0;
    }

    public final int startActivities(IApplicationThread caller, Intent[] intents, String[] resolvedTypes, IBinder resultTo) {

        return 0;
    }

    @Override
    public final void signalPersistentProcesses(int sig) {

    }

    /**
     * Rewrites the component the same way as setServiceForeground, then returns the real manager's
     * result unchanged. A RemoteException thrown by the real manager propagates to the caller,
     * which is why only this forwarding method declares it.
     */
    @Override

    public final boolean stopServiceToken(ComponentName className, IBinder token,

                                    int startId) throws RemoteException {

        // Needs a non-null className and a non-null service, as at setServiceForeground. startId
        // and token go through unchanged, so the real manager still judges whether the start id is
        // current.
        className = new ComponentName(this.service, className.getClassName());

        return activityManager.stopServiceToken(className, token, startId);

    }

    /**
     * A null array, not one entry per pid, is returned. Callers that index the result by the
     * position of the pid fail on this proxy.
     */
    @Override
    public final long[] getProcessPss(int[] pids) {

        return null;
    }

    public final void forceStopPackage(String packageName) {

    }

    /**
     * Like getProcessPss, a null array is returned whatever pids are passed.
     */
    @Override
    public final Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {

        return null;
    }

    public final void activitySlept(IBinder token) {
    }

    public final boolean removeSubTask(int taskId, int subTaskIndex) {
        return false;
    }

    public final boolean profileControl(String process, boolean start, String path, ParcelFileDescriptor fd, int profileType) {
        return false;
    }

    @Override
    public final boolean moveActivityTaskToBack(IBinder token, boolean nonRoot) {
        return false;
    }

    public final void killApplicationWithUid(String pkg, int uid) {

    }

    @Override
    public final void showWaitingForDebugger(IApplicationThread who, boolean waiting) {

    }

    @Override
    public final void handleApplicationStrictModeViolation(IBinder app, int violationMask, StrictMode.ViolationInfo violationInfo) {

    }

    public final boolean willActivityBeVisible(IBinder token) {

        return false;
    }

    public final boolean testIsSystemReady() {

        return false;
    }

    @Override
    public final void cancelIntentSender(IIntentSender sender) {

    }

    public final void activityDestroyed(IBinder token) {
    }

    public final void activityPaused(IBinder token) {
    }

    /**
     * Returns 0 for every permission, pid and uid without consulting the real manager.
     */
    @Override
    public final int checkPermission(String permission, int pid, int uid) {
        return 0;
    }

    public final void finishOtherInstances(IBinder token, ComponentName className) {
    }

    public final ConfigurationInfo getDeviceConfigurationInfo() {
        return null;
    }

    /**
     * No sender is created, so a PendingIntent built from this result has no sender behind it.
     */
    public final IIntentSender getIntentSender(int type, String packageName, IBinder token, String resultWho,
                                               int requestCode, Intent[] intents, String[] resolvedTypes, int flags) {
        return null;
    }

    /**
     * outInfo is not filled in, so the caller sees whatever values the object held before the
     * call.
     */
    @Override
    public final void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
    }

    public final String getPackageForIntentSender(IIntentSender sender) {
        return null;
    }

    /**
     * Reports a process limit of 0, whatever setProcessLimit was given before, because that setter
     * stores nothing.
     */
    @Override
    public final int getProcessLimit() {
        return 0;
    }

    @Override
    public final List getProcessesInErrorState() {
        return null;
    }

    @Override
    public final List getRunningAppProcesses() {
        return null;
    }

    @Override
    public final List getRunningExternalApplications() {
        return null;
    }

    /**
     * Returns null for every component, so no control panel intent is available.
     */
    @Override
    public final PendingIntent getRunningServiceControlPanel(ComponentName className) {
        return null;
    }

    @Override
    public final List getServices(int maxNum, int flags) {
        return null;
    }

    @Override
    public final boolean isTopActivityImmersive() {
        return false;
    }

    @Override
    public final boolean isUserAMonkey() {
        return false;
    }

    public final void moveTaskToBack(int task) {
    }

    /**
     * No content is opened; a null descriptor is returned for every uri.
     */
    public final ParcelFileDescriptor openContentUri(Uri uri) {
        return null;
    }

    public final void registerActivityWatcher(IActivityWatcher watcher) {
    }

    public final int startActivitiesInPackage(int uid, Intent[] intents, String[] resolvedTypes, IBinder resultTo) {
        return 0;
    }

    /**
     * Returns 0 without starting anything, as startActivity does, whatever the uid or onlyIfNeeded
     * flag.
     */
    public final int startActivityInPackage(int uid, Intent intent, String resolvedType, IBinder resultTo,
                                            String resultWho, int requestCode, boolean onlyIfNeeded) {
        return 0;
    }

    /**
     * No sticky broadcast is removed, since broadcastIntent above never stores one.
     */
    public final void unbroadcastIntent(IApplicationThread caller, Intent intent) {
    }

    public final void unregisterActivityWatcher(IActivityWatcher watcher) {
    }
}
