package ru.vk.store.provider.user;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
<<<<<<< HEAD
 * One-way binder callback through which the store app answers UserProfileProvider.fetchProfile.
 */
public interface UserProfileProviderCallback extends IInterface {

    void onSuccess(String userProfile) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements UserProfileProviderCallback {
        private static final String DESCRIPTOR = "ru.vk.store.provider.user.UserProfileProviderCallback";

=======
 * Binder callback of {@link UserProfileProvider#fetchProfile}: the RuStore app answers whether a
 * user is signed in, or why it cannot tell.
 */
public interface UserProfileProviderCallback extends IInterface {

    void onSuccess(boolean isAuthorized) throws RemoteException;

    void onError(String message) throws RemoteException;

    abstract class Stub extends Binder implements UserProfileProviderCallback {
        private static final String DESCRIPTOR = "ru.vk.store.provider.user.UserProfileProviderCallback";
>>>>>>> rustore
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static UserProfileProviderCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof UserProfileProviderCallback) {
                return (UserProfileProviderCallback) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
<<<<<<< HEAD
        public IBinder asBinder() {
            return this;
        }

        @Override
=======
>>>>>>> rustore
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onSuccess) {
                data.enforceInterface(DESCRIPTOR);
<<<<<<< HEAD
                onSuccess(data.readString());
                return true;
            } else if (code == TRANSACTION_onError) {
                data.enforceInterface(DESCRIPTOR);
                int errorCode = data.readInt();
                onError(errorCode, data.readString());
=======
                onSuccess(data.readInt() != 0);
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onError) {
                data.enforceInterface(DESCRIPTOR);
                onError(data.readString());
                reply.writeNoException();
>>>>>>> rustore
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

<<<<<<< HEAD
=======
        @Override
        public IBinder asBinder() {
            return this;
        }

>>>>>>> rustore
        private static class Proxy implements UserProfileProviderCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
<<<<<<< HEAD
            public void onSuccess(String userProfile) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(userProfile);
                    remote.transact(TRANSACTION_onSuccess, data, null, IBinder.FLAG_ONEWAY);
                } finally {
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
=======
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(boolean isAuthorized) throws RemoteException {
                transact(TRANSACTION_onSuccess, data -> data.writeInt(isAuthorized ? 1 : 0));
            }

            @Override
            public void onError(String message) throws RemoteException {
                transact(TRANSACTION_onError, data -> data.writeString(message));
            }

            private void transact(int code, java.util.function.Consumer<Parcel> writer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writer.accept(data);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
>>>>>>> rustore
        }
    }
}
