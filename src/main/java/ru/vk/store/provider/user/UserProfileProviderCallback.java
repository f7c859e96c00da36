/*
 * Stub is the receiving side, unpacking incoming transactions into calls to onSuccess or onError,
 * and Proxy is the sending side, packing each call into a parcel for a remote binder. asInterface
 * chooses between the two, so callers use the same interface within one process and across
 * processes. Both sides must agree on the descriptor, the transaction codes and the order of
 * fields in the parcel.
 */
package ru.vk.store.provider.user;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way binder callback through which the store app answers UserProfileProvider.fetchProfile.
 */
public interface UserProfileProviderCallback extends IInterface {

    void onSuccess(String userProfile) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements UserProfileProviderCallback {
        private static final String DESCRIPTOR = "ru.vk.store.provider.user.UserProfileProviderCallback";

        /**
         * Codes sent by Proxy and matched in onTransact; onError uses the code after onSuccess.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it when caller and callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static UserProfileProviderCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the local object is returned directly, and calls skip parceling.
            if (iInterface instanceof UserProfileProviderCallback) {
                return (UserProfileProviderCallback) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                // Replies with the descriptor to callers asking which interface this binder
                // implements.
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onSuccess) {
                // Rejects a parcel whose token, written by writeInterfaceToken in Proxy, names a
                // different interface.
                data.enforceInterface(DESCRIPTOR);
                onSuccess(data.readString());
                return true;
            } else if (code == TRANSACTION_onError) {
                data.enforceInterface(DESCRIPTOR);
                // Fields are read in the order Proxy writes them: the int code first, then the
                // message string.
                int errorCode = data.readInt();
                onError(errorCode, data.readString());
                return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements UserProfileProviderCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onSuccess(String userProfile) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(userProfile);
                    // With FLAG_ONEWAY there is no reply parcel, and transact returns without
                    // waiting for the remote onSuccess to run.
                    remote.transact(TRANSACTION_onSuccess, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally, so the pooled parcel is returned even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onError(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
