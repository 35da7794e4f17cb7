/*
 * asInterface gives null for a binder from another process, where an AIDL-generated Stub would
 * wrap that binder in a Proxy.
 */
package com.amazon.ads.ema.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.amazon.ads.ema.api.model.ApiResponse;

/**
 * Stand-in for the Amazon signage agent's binder interface. Stub serves it inside this process
 * only (no parcelling).
 */
public interface IDeviceManagement extends IInterface {
    ApiResponse setDisplayPower(boolean on) throws RemoteException;

    ApiResponse toggleDisplayPower() throws RemoteException;

    ApiResponse rebootDevice(int delaySeconds) throws RemoteException;

    String getApiVersion() throws RemoteException;

    boolean isFeatureSupported(String feature) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceManagement {
        private static final String DESCRIPTOR = "com.amazon.ads.ema.api.IDeviceManagement";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceManagement asInterface(IBinder binder) {
            return binder == null ? null : (IDeviceManagement) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
