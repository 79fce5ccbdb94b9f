package amazon.device.backup.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * A thread-safe set of observers that rejects duplicate registration and removal of unknown
 * observers, and lets subclasses run an action on each registered observer.
 */
public abstract class ObserverList<T>
{
  private final Object mLock = new Object[0];
  private final Set<T> mObservers = new HashSet<T>();
  
  protected void doForAllObservers(ObserverAction<T> action)
  {
    Set<T> observersSnapshot;
    synchronized (this.mLock)
    {
      // The copy is taken under the lock and the actions run outside it, so an observer may
      // register or unregister during a callback without deadlock or
      // ConcurrentModificationException; the change only affects later passes.
      observersSnapshot = new HashSet<T>(this.mObservers);
    }
    for (T observer : observersSnapshot) {
      action.onObserver(observer);
    }
  }
  
  public void registerObserver(T observer)
  {
    synchronized (this.mLock)
    {
      if (this.mObservers.contains(observer)) {
        throw new IllegalArgumentException("Observer already registered.");
      }
      this.mObservers.add(observer);
    }
  }
  
  public void unregisterObserver(T observer)
  {
    synchronized (this.mLock)
    {
      if (!this.mObservers.remove(observer)) {
        throw new IllegalArgumentException("Attempted to remove an observer that was not registered.");
      }
    }
  }
  
  protected static interface ObserverAction<T>
  {
    public void onObserver(T observer);
  }
}
