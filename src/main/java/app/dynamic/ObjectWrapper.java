package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import app.binder.BaseBinderStub;

public interface ObjectWrapper extends IInterface {
    public static abstract class Stub extends BaseBinderStub implements ObjectWrapper
    {
        public Stub() {
            // This descriptor must match the one asInterface queries and the proxy sends.
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * Null binder gives null; a binder from this process gives its local implementation; any
         * other gets a proxy.
         */
        public static ObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return queryLocalInterface instanceof ObjectWrapper ? (ObjectWrapper) queryLocalInterface : new ObjectWrapperProxy(iBinder);
        }
    }
}
