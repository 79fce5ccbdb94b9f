/*
 * Restore callback base class whose methods all do nothing, so subclasses override only the events
 * they need. Its restoreSetsAvailable takes AmazonRestoreSet[], which AmazonRestoreSession fills
 * newest first or passes as null.
 */
package amazon.device.restore;

import android.app.backup.RestoreObserver;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.UpdateManifest;

import java.util.List;

public class AmazonRestoreObserver
  extends RestoreObserver
{
  public void blockingForOTA() {}
  
  public void onOtaStatusUpdate(OTAController.UpdateStatusListener.Status status) {}
  
  public void onUpdate(int nowBeingRestored, String currentPackage) {}
  
  public void restoreFinished(int error) {}
  
  public void restoreSetsAvailable(AmazonRestoreSet[] result) {}
  
  public void restoreStarting(int numPackages) {}
  
  public void updatesRequired(List<UpdateManifest> manifests) {}
}
