// Stand-in for the Play licensing service's AIDL interface. MainMDActivity uses only its name, as
// the action of the bind intent; the request and the answer are written as raw parcels there.
// No licence server runs here: the bind finds no service, so the check never passes.
package com.android.vending.licensing;

import android.os.IInterface;

public interface ILicensingService extends IInterface {
}
