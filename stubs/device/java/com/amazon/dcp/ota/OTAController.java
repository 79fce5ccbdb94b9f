/*
 * Stand-in for the device's OTA update service client (com.amazon.dcp.ota). The device-wide state
 * that the OTA service would keep (updates published and not yet installed, updates being
 * downloaded, reasons not to install now, whether the service can be reached) lives in static
 * fields that the host's part sets through the static methods below.
 */
package com.amazon.dcp.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OTAController {

    public interface UpdateStatusListener {
        void onStatusUpdate(Status status);

        class Status {
            private final UpdateManifest mManifest;
            private final UpdateState mState;
            private final float mDownloadProgress;

            public Status(UpdateManifest manifest, UpdateState state, float downloadProgress) {
                mManifest = manifest;
                mState = state;
                mDownloadProgress = downloadProgress;
            }

            public UpdateManifest getManifest() {
                return mManifest;
            }

            public UpdateState getState() {
                return mState;
            }

            /** @return the download progress, from 0 to 100 */
            public float getDownloadProgress() {
                return mDownloadProgress;
            }
        }
    }

    private static final Set<UpdateManifest> sPublished = new LinkedHashSet<>();
    private static final Set<UpdateManifest> sDownloading = new LinkedHashSet<>();
    private static final List<OTAInstallWaitReason> sReasonsNotToInstall = new ArrayList<>();
    private static boolean sReachable = true;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<UpdateManifest, List<UpdateStatusListener>> mListeners = new HashMap<>();
    private boolean mClosed;

    public OTAController(Context context) {
    }

    /** The host's part: forgets every update and reason, and makes the service reachable. */
    public static synchronized void reset() {
        sPublished.clear();
        sDownloading.clear();
        sReasonsNotToInstall.clear();
        sReachable = true;
    }

    /** The host's part: the service offers this update until it is installed. */
    public static synchronized void publishUpdate(UpdateManifest manifest) {
        sPublished.add(manifest);
    }

    /** The host's part: the reasons the device gives now not to install an update. */
    public static synchronized void setReasonsNotToInstall(OTAInstallWaitReason... reasons) {
        sReasonsNotToInstall.clear();
        sReasonsNotToInstall.addAll(Arrays.asList(reasons));
    }

    /** The host's part: whether the OTA service can be reached. */
    public static synchronized void setReachable(boolean reachable) {
        sReachable = reachable;
    }

    private static void checkReachable() throws OTAUnavailableException {
        if (!sReachable) {
            throw new OTAUnavailableException("OTA service unavailable");
        }
    }

    public List<UpdateManifest> getActiveUpdates(UpdateType[] types) throws OTAUnavailableException {
        synchronized (OTAController.class) {
            checkReachable();
            return new ArrayList<>(sDownloading);
        }
    }

    public List<UpdateManifest> checkForUpdates(UpdateCheckReason reason, UpdateType[] types)
            throws OTAUnavailableException {
        synchronized (OTAController.class) {
            checkReachable();
            return new ArrayList<>(sPublished);
        }
    }

    public List<OTAInstallWaitReason> getReasonsNotToInstallUpdates(UpdateManifest manifest)
            throws OTAUnavailableException {
        synchronized (OTAController.class) {
            checkReachable();
            return new ArrayList<>(sReasonsNotToInstall);
        }
    }

    /** Installs the update: it leaves the published list and its listeners hear Complete. */
    public void startInstallUpdates(UpdateManifest manifest) throws OTAUnavailableException {
        synchronized (OTAController.class) {
            checkReachable();
            sPublished.remove(manifest);
            sDownloading.remove(manifest);
        }
        send(new UpdateStatusListener.Status(manifest, UpdateState.Complete, 100f));
    }

    /** Starts the download of the update; the service has it at once, so Downloaded follows. */
    public void registerUpdateStatusListener(UpdateManifest manifest, UpdateStatusListener listener) {
        synchronized (OTAController.class) {
            sDownloading.add(manifest);
        }
        synchronized (this) {
            List<UpdateStatusListener> listeners = mListeners.get(manifest);
            if (listeners == null) {
                listeners = new ArrayList<>();
                mListeners.put(manifest, listeners);
            }
            listeners.add(listener);
        }
        post(listener, new UpdateStatusListener.Status(manifest, UpdateState.Downloaded, 100f));
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    /** A closed client hears no more statuses. */
    public synchronized void close() {
        mClosed = true;
        mListeners.clear();
    }

    private void send(UpdateStatusListener.Status status) {
        List<UpdateStatusListener> listeners;
        synchronized (this) {
            List<UpdateStatusListener> registered = mListeners.get(status.getManifest());
            listeners = registered == null ? Collections.<UpdateStatusListener>emptyList()
                    : new ArrayList<>(registered);
        }
        for (UpdateStatusListener listener : listeners) {
            post(listener, status);
        }
    }

    /** Statuses arrive through the main looper, as a service's callbacks do. */
    private void post(final UpdateStatusListener listener, final UpdateStatusListener.Status status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (OTAController.this) {
                    if (mClosed) {
                        return;
                    }
                }
                listener.onStatusUpdate(status);
            }
        });
    }
}
