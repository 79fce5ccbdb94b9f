/*
 * Holds a current and maximum progress pair for one package and exposes it through a binder
 * observer whose getProgress returns a fresh Progress snapshot of both fields.
 */
package amazon.device.backup.progress;

import com.amazon.dcp.framework.Checks;

public class PackageProgressReporter
{
  private long mCurrentProgress = 0L;
  private IProgressObserver.Stub mIProgressObserver = new IProgressObserver.Stub()
  {
    public Progress getProgress()
    {
      return PackageProgressReporter.this.getProgress();
    }
  };
  private long mMaxProgress = 1L;
  
  public PackageProgressReporter() {}
  
  public PackageProgressReporter(long currentProgress, long maxProgress)
  {
    // Max is set before current because setProgress checks against mMaxProgress, which is still 1
    // at this point: for (5, 10), setting 5 first would be rejected since 5 > 1.
    setMaxProgress(maxProgress);
    setProgress(currentProgress);
  }
  
  public IProgressObserver.Stub getProgressObserver()
  {
    return this.mIProgressObserver;
  }
  
  public Progress getProgress()
  {
    return new Progress(this.mCurrentProgress, this.mMaxProgress);
  }
  
  public void setMaxProgress(long maxProgress)
  {
    // A maximum below the current value is rejected: with current 7, setMaxProgress(5) fails.
    Checks.checkTrue(maxProgress > 0L, IllegalArgumentException.class, "maxProgress must be greater than zero.");
    Checks.checkTrue(maxProgress >= this.mCurrentProgress, IllegalArgumentException.class, "maxProgress must be greater than or equal to currentProgress");
    this.mMaxProgress = maxProgress;
  }
  
  public void setProgress(long currentProgress)
  {
    Checks.checkTrue(currentProgress <= this.mMaxProgress, IllegalArgumentException.class, "currentProgress cannot exceed maxProgress");
    this.mCurrentProgress = currentProgress;
  }
}
