/*
 * Declares a Binder interface with one call, fetchIdentifier, that sends a version code string and
 * a callback binder to another process. Stub receives: onTransact checks the token, reads the
 * string and the callback, and passes them to the subclass's fetchIdentifier, while asInterface
 * yields the local Stub or a Proxy2 that packs calls into a transaction. The write order in Proxy2
 * must match the read order in onTransact. Default ignores calls and has no binder.
 */
package ru.vk.store.sdk.install.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallIdentifierProvider extends IInterface {

    void fetchIdentifier(String versionCode, InstallIdentifierCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements InstallIdentifierProvider {
        /**
         * Written as the token by Proxy2, registered by attachInterface and checked in onTransact;
         * a different value makes enforceInterface throw.
         */
        private static final String DESCRIPTOR = "ru.vk.store.sdk.install.identifier.InstallIdentifierProvider";

        /**
         * The single call code shared by Proxy2 and onTransact.
         */
        static final int TRANSACTION_fetchIdentifier = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object so queryLocalInterface finds it and same-process callers
            // bypass Proxy2.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static InstallIdentifierProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A null result, from a remote binder or another descriptor, leads to wrapping the
            // binder in Proxy2.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);

            if (iInterface != null && iInterface instanceof InstallIdentifierProvider) {
                return (InstallIdentifierProvider) iInterface;
            } else {
                return new Proxy2(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Only call codes in this range need the token; INTERFACE_TRANSACTION is outside
                // it and just receives the descriptor.
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_fetchIdentifier) {
                String versionCode = data.readString();
                // Read after the string, matching the order Proxy2 writes them.
                InstallIdentifierCallback callback = InstallIdentifierCallback.Stub.asInterface(data.readStrongBinder());
                fetchIdentifier(versionCode, callback);
                // The call has no return value, so the reply carries only the no-exception marker.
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

        public static class Proxy2 implements InstallIdentifierProvider {
            private IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public void fetchIdentifier(String versionCode, InstallIdentifierCallback callback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(versionCode);
                    data.writeStrongInterface(callback);
                    // Flags 0 blocks until the reply arrives; readException rethrows an exception
                    // sent back by the remote side.
                    remote.transact(TRANSACTION_fetchIdentifier, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so neither parcel leaks when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

    /**
     * Ignores fetchIdentifier and returns a null binder from asBinder.
     */
    class Default implements InstallIdentifierProvider {
        @Override
        public void fetchIdentifier(String versionCode, InstallIdentifierCallback callback) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
