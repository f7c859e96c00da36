/*
 * Two-call Binder protocol for reading auth data and starting an auth flow across processes. Stub
 * serves the calls: onTransact checks the descriptor, unpacks the arguments in a fixed order and
 * calls the abstract methods. Proxy makes the calls: it writes the same fields in the same order
 * and then reads the reply. Both sides share DESCRIPTOR and the transaction codes, so a change to
 * either must be made on both ends together.
 */
package ru.jalnotro.auth.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ru.jalnotro.auth.ipc.entity.AuthResult;

/**
 * Binder interface of the store's auth service (action ru.jalnotro.auth.ipc.REMOTE_AUTH).
 */
public interface IAuthService extends IInterface {

    /**
     * Returns null when the reply carries the 0 presence marker instead of a parcelled result.
     */
    AuthResult getAuthData(String appId, String token, boolean isNeedRefresh) throws RemoteException;

    /**
     * The callback travels as a binder, so the service side can call back into the caller's
     * process.
     */
    void startAuth(String appId, IAuthCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAuthService {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so a mismatch makes the call fail.
         */
        private static final String DESCRIPTOR = "ru.jalnotro.auth.ipc.IAuthService";

        /**
         * The codes are positions in the protocol: getAuthData is FIRST_CALL_TRANSACTION (1) and
         * startAuth is the next one, so renumbering breaks calls from a peer that uses other
         * values.
         */
        static final int TRANSACTION_getAuthData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startAuth = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null. A binder from this process yields the local object, so calls skip
         * parcelling, and any other binder is wrapped in Proxy.
         */
        public static IAuthService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IAuthService) {
                return (IAuthService) iInterface;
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
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_getAuthData) {
                data.enforceInterface(DESCRIPTOR);
                String appId = data.readString();
                String token = data.readString();
                // Booleans travel as ints: Proxy writes 1 or 0, and any nonzero value reads as
                // true.
                boolean isNeedRefresh = data.readInt() != 0;
                AuthResult result = getAuthData(appId, token, isNeedRefresh);
                // This must come before the payload, because Proxy calls readException before it
                // reads the result.
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code == TRANSACTION_startAuth) {
                data.enforceInterface(DESCRIPTOR);
                String appId = data.readString();
                IAuthCallback callback = IAuthCallback.Stub.asInterface(data.readStrongBinder());
                startAuth(appId, callback);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAuthService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public AuthResult getAuthData(String appId, String token, boolean isNeedRefresh) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(token);
                    data.writeInt(isNeedRefresh ? 1 : 0);
                    // Flags 0 make this a blocking call that returns once the service has filled
                    // the reply.
                    remote.transact(TRANSACTION_getAuthData, data, reply, 0);
                    reply.readException();
                    // The presence marker is read first; for example, 0 gives null without reading
                    // the rest of the reply.
                    return reply.readInt() != 0 ? AuthResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startAuth(String appId, IAuthCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startAuth, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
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
