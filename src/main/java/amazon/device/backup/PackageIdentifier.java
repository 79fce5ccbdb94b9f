/*
 * Carries an app's package name and its signing certificates across a Parcel. writeToParcel writes
 * the name and then the signature array, and the creator reads them back in the same order.
 * Reading needs a class loader: the one-argument createFromParcel always throws, so only the
 * loader variant of ClassLoaderCreator rebuilds an instance.
 */
package amazon.device.backup;

import android.content.pm.Signature;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class PackageIdentifier implements Parcelable {
    public String name;
    public Signature[] signatures;

    public static final Creator<PackageIdentifier> CREATOR = new ClassLoaderCreator<PackageIdentifier>()
    {
        @Override
        public PackageIdentifier createFromParcel(Parcel source) {
            assert false;
            // Reached only when no loader is supplied. If assertions are enabled, the assert above
            // fails first with an AssertionError.
            throw new UnsupportedOperationException("Should never be called.");
        }

        @Override
        public PackageIdentifier createFromParcel(Parcel source, ClassLoader loader) {
            PackageIdentifier retval = new PackageIdentifier();
            retval.name = source.readString();
            // readParcelableArray returns a Parcelable[], so copy into a Signature[] instead of casting
            Parcelable[] parcelables = source.readParcelableArray(loader);
            if (parcelables != null) {
                // A parcel holding a null array leaves signatures null rather than empty.
                // Otherwise every element is checked against Signature during the copy.
                retval.signatures = Arrays.copyOf(parcelables, parcelables.length, Signature[].class);
            }
            return retval;
        }

        @Override
        public PackageIdentifier[] newArray(int size) {
            return new PackageIdentifier[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read side expects exactly this order, the string and then the array, so the two
        // methods must change together.
        dest.writeString(name);
        dest.writeParcelableArray(signatures, flags);
    }
}
