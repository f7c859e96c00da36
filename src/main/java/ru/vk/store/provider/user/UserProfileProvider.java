/*
 * Declares a Binder interface with one call, fetchProfile, that carries a client id and a callback
 * binder across processes. Stub is the receiving side: onTransact unmarshals the arguments and
 * hands them to the subclass's fetchProfile, while asInterface returns either the local Stub or a
 * Proxy2 that turns calls into a transaction. Proxy2 and onTransact must write and read the
 * interface token, the string and the callback in the same order. Default does nothing and has no
 * binder.
 */
package ru.vk.store.provider.user;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UserProfileProvider extends IInterface {

    void fetchProfile(String clientId, UserProfileProviderCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements UserProfileProvider {
        /**
         * Identity token: attachInterface registers it, Proxy2 writes it first, and onTransact
         * checks it, so a mismatch makes enforceInterface throw.
         */
        private static final String DESCRIPTOR = "ru.vk.store.provider.user.UserProfileProvider";
        /**
         * The only call code; Proxy2 and onTransact must agree on it.
         */
        static final int TRANSACTION_fetchProfile = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Lets queryLocalInterface return this object in the same process, so asInterface
            // skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static UserProfileProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Null means the binder lives in another process or carries another descriptor, so
            // calls go through Proxy2.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);

            if (iInterface != null && iInterface instanceof UserProfileProvider) {
                return (UserProfileProvider) iInterface;
            } else {
                return new Proxy2(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // INTERFACE_TRANSACTION lies outside this range, so the descriptor query below is
                // answered without a token check.
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_fetchProfile) {
                String clientId = data.readString();
                UserProfileProviderCallback callback = UserProfileProviderCallback.Stub.asInterface(data.readStrongBinder());
                fetchProfile(clientId, callback);
                // fetchProfile returns nothing, so the reply holds only the no-exception marker
                // that Proxy2 reads.
                reply.writeNoException();
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy2 implements UserProfileProvider {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public void fetchProfile(String clientId, UserProfileProviderCallback callback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(clientId);
                    data.writeStrongInterface(callback);
                    // Flags 0 makes the call wait for the reply; readException then rethrows any
                    // exception the remote side wrote.
                    remote.transact(TRANSACTION_fetchProfile, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation; asBinder returns null, so it has no binder to send to another process.
     */
    class Default implements UserProfileProvider {
        @Override
        public void fetchProfile(String clientId, UserProfileProviderCallback callback) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
