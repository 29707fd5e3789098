/*
 * Binder interface with two calls, startService and stopService, in the standard AIDL shape. Stub
 * is the receiving side: onTransact reads the transaction code and calls the matching method on
 * the implementing object. Proxy is the calling side: it writes the interface token, sends the
 * code through the remote IBinder and reads back any exception. asInterface chooses between the
 * local object and a new Proxy, and a static default implementation can take over when a
 * transaction is not handled.
 */
package com.dranono.android.kunappcollect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StrongService extends IInterface {

    abstract class Stub extends Binder implements StrongService {
        private static final String DESCRIPTOR = "com.dranono.android.kunappcollect.StrongService";

        /**
         * Both sides must agree on these codes; they are offsets from FIRST_CALL_TRANSACTION, so
         * startService is sent as that value and stopService as one more.
         */
        static final int TRANSACTION_startService = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopService = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can hand it back to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local and
         * implements StrongService, and otherwise a new Proxy that marshals each call.
         */
        public static StrongService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (((iin != null) && (iin instanceof StrongService))) {
                return ((StrongService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {

                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_startService:
                    // Checks the token that Proxy wrote with writeInterfaceToken before running
                    // the call; writeNoException then tells the caller the call completed.
                    data.enforceInterface(DESCRIPTOR);
                    this.startService();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_stopService:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopService();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null implementation is kept; later calls return false and leave it in
         * place.
         */
        public static boolean setDefaultImpl(StrongService impl) {
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static StrongService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements StrongService {

            private IBinder mRemote;
            public static StrongService sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startService, _data, _reply, 0);
                    // transact returning false means the remote side did not handle the code; the
                    // default implementation, if one is set, then runs instead and the reply is
                    // not read.
                    if ((!_status && (getDefaultImpl() != null))) {
                        getDefaultImpl().startService();
                        return;
                    }
                    // Rethrows on this side any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stopService, _data, _reply, 0);
                    if ((!_status && (getDefaultImpl() != null))) {
                        getDefaultImpl().stopService();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    class Default implements StrongService {

        @Override
        public void startService() throws RemoteException {

        }

        @Override
        public void stopService() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    void startService() throws RemoteException;

    void stopService() throws RemoteException;
}
