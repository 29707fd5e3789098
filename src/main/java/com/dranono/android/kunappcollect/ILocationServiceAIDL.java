/*
 * Defines a binder interface with a single call that takes no arguments, built like
 * ILocationHelperServiceAIDL: Stub is what the receiving service extends and implements
 * onFinishBind on, onTransact turns an incoming transaction into that call, and asInterface gives
 * callers either the local Stub or a Proxy that sends the call across processes.
 */
package com.dranono.android.kunappcollect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of NotiService, in the form the AIDL compiler generates. LocationHelperService
 * calls onFinishBind once it has bound back.
 */
public interface ILocationServiceAIDL extends IInterface {

    void onFinishBind() throws RemoteException;

    abstract class Stub extends Binder implements ILocationServiceAIDL {
        private static final String DESCRIPTOR = "com.dranono.android.kunappcollect.ILocationServiceAIDL";
        /**
         * The code Proxy sends and onTransact matches; as the call has no arguments, the parcel
         * carries only the interface token.
         */
        static final int TRANSACTION_onFinishBind = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, so callers must check the result before calling through it.
         */
        public static ILocationServiceAIDL asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILocationServiceAIDL) {
                return (ILocationServiceAIDL) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFinishBind:
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is read from data here; the reply carries only the no-exception
                    // marker, which Proxy's readException checks.
                    this.onFinishBind();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILocationServiceAIDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onFinishBind() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call wait for the reply, so readException can report a
                    // failure raised in the other process.
                    mRemote.transact(Stub.TRANSACTION_onFinishBind, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
