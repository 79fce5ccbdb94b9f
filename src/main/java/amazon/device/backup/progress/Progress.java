/*
 * Immutable current and maximum progress pair that can be sent through a Parcel; the constructor
 * rejects a current value greater than max, including values read back from a parcel.
 */
package amazon.device.backup.progress;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.dcp.framework.Checks;

public class Progress
  implements Parcelable
{
  public static final Parcelable.Creator<Progress> CREATOR = new Parcelable.Creator<Progress>()
  {
    public Progress createFromParcel(Parcel in)
    {
      // writeToParcel writes max before current
      long max = in.readLong();
      long current = in.readLong();
      return new Progress(current, max);
    }
    
    public Progress[] newArray(int size)
    {
      return new Progress[size];
    }
  };
  public final long mCurrent;
  public final long mMax;
  
  public Progress(long current, long max)
  {
    Checks.checkTrue(current <= max, IllegalArgumentException.class, "currentProgress cannot be greater than max");
    this.mCurrent = current;
    this.mMax = max;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel out, int flags)
  {
    // The order must match createFromParcel; if it were swapped, a (3, 10) pair would be read back
    // as current 10 and max 3 and would fail the constructor check.
    out.writeLong(this.mMax);
    out.writeLong(this.mCurrent);
  }
}
