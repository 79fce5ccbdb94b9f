/*
 * Fans backup-operation events out to registered BackupOperationObserver instances. Each notify
 * method wraps one callback in an ObserverList.ObserverAction and hands it to the inherited
 * doForAllObservers, which applies it per observer. The event arguments are captured by the
 * anonymous action, so the parameters must be final.
 */
package amazon.device.backup;

import amazon.device.backup.utils.ObserverList;

@SuppressWarnings({"MethodParameterOfConcreteClass", "AnonymousInnerClass"})
public class BackupOperationObserverList
        extends ObserverList<BackupOperationObserver> {

    public void notifyOnStart(final int numPackages) {
        // The same pattern repeats below, where only the callback and its arguments change. A new
        // event therefore needs a new notify method of this shape plus a matching method on
        // BackupOperationObserver.
        doForAllObservers(new ObserverList.ObserverAction<BackupOperationObserver>() {
            @Override
            public void onObserver(BackupOperationObserver element) {
                element.onStart(numPackages);
            }
        });
    }

    public void notifyOnPause() {
        doForAllObservers(new ObserverList.ObserverAction<BackupOperationObserver>() {
            @Override
            public void onObserver(BackupOperationObserver element) {
                element.onPause();
            }
        });
    }

    // packageNum and packageName pass through unchanged to onResume, which documents them as the
    // package index and the name of the package being processed.
    public void notifyOnResume(final int packageNum, final String packageName) {
        doForAllObservers(new ObserverList.ObserverAction<BackupOperationObserver>() {
            @Override
            public void onObserver(BackupOperationObserver element) {
                element.onResume(packageNum, packageName);
            }
        });
    }

    public void notifyOnUpdate(final int packageNum, final String packageName) {
        doForAllObservers(new ObserverList.ObserverAction<BackupOperationObserver>() {
            @Override
            public void onObserver(BackupOperationObserver element) {
                element.onUpdate(packageNum, packageName);
            }
        });
    }

    public void notifyOnError(final int errorCode, final boolean isRecoverable) {
        doForAllObservers(new ObserverList.ObserverAction<BackupOperationObserver>() {
            @Override
            public void onObserver(BackupOperationObserver element) {
                element.onError(errorCode, isRecoverable);
            }
        });
    }

    public void notifyOnFinished(final BackupOperationResult result) {
        doForAllObservers(new ObserverList.ObserverAction<BackupOperationObserver>() {
            @Override
            public void onObserver(BackupOperationObserver element) {
                element.onFinished(result);
            }
        });
    }
}
