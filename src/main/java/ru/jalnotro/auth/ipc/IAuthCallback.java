/*
 * Implements the callback on both sides of a binder. The sending side calls onAuthResult on a
 * Proxy, which writes the result into a parcel and sends it one-way. Stub.onTransact on the
 * receiving side reads the result back and calls onAuthResult. A null result travels as a 0 flag
 * with no body.
 */
package ru.jalnotro.auth.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ru.jalnotro.auth.ipc.entity.AuthResult;

/**
 * Binder interface (one-way) through which the store reports the result of startAuth.
 */
public interface IAuthCallback extends IInterface {

    void onAuthResult(AuthResult result) throws RemoteException;

    abstract class Stub extends Binder implements IAuthCallback {
        /**
         * Both sides must use this descriptor: the proxy writes it as the interface token and
         * onTransact enforces it.
         */
        private static final String DESCRIPTOR = "ru.jalnotro.auth.ipc.IAuthCallback";

        static final int TRANSACTION_onAuthResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder from the same process returns its local object directly, so
         * calls skip parcelling; any other binder is wrapped in a Proxy.
         */
        public static IAuthCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IAuthCallback) {
                return (IAuthCallback) iInterface;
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
            } else if (code == TRANSACTION_onAuthResult) {
                data.enforceInterface(DESCRIPTOR);
                // Reads the presence flag the proxy wrote: 1 is followed by the parcelled result,
                // and 0 means null.
                AuthResult result = data.readInt() != 0 ? AuthResult.CREATOR.createFromParcel(data) : null;
                onAuthResult(result);
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAuthCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onAuthResult(AuthResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the other side, so there is no reply
                    // parcel and an exception thrown in the remote onAuthResult does not come back
                    // here.
                    remote.transact(TRANSACTION_onAuthResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally, so the parcel goes back to the pool even when transact
                    // throws.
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
