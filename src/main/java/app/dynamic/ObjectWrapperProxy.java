package app.dynamic;

import android.os.IBinder;

import app.binder.BaseBinderProxy;

public final class ObjectWrapperProxy extends BaseBinderProxy implements ObjectWrapper {
    ObjectWrapperProxy(IBinder iBinder) {
        // Must use the same descriptor as ObjectWrapper.Stub.
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
