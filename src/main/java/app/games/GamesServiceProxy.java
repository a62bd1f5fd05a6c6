package app.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import ipc.ParcelUtils;
import ipc.ServiceProxy;

public final class GamesServiceProxy extends ServiceProxy {

    GamesServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.games.internal.IGamesService");
    }

    /**
     * The write order must match the remote IGamesService layout: callback, package name, session
     * binder, then bundle.
     */
    public final void startSession(GamesCallbacks callbacks, String packageName, IBinder sessionId, Bundle args) {
        Parcel data = obtainParcel();
        ParcelUtils.writeCallback(data, callbacks);
        data.writeString(packageName);
        data.writeStrongBinder(sessionId);
        ParcelUtils.writeBundle(data, args);
        transact(5024, data);
    }

    public final Intent getAllLeaderboardsIntent() {
        Parcel data = obtainParcel();
        Parcel reply = transactForParcel(9005, data);
        Intent intent = (Intent) ParcelUtils.readTypedObject(reply, Intent.CREATOR);
        // Recycle only after the Intent has been read, since it is read straight from this reply.
        reply.recycle();
        return intent;
    }

    public final Intent getAchievementsIntent() {
        Parcel data = obtainParcel();
        Parcel reply = transactForParcel(9003, data);
        Intent intent = (Intent) ParcelUtils.readTypedObject(reply, Intent.CREATOR);
        reply.recycle();
        return intent;
    }

    /**
     * timeSpan and collection are passed as ints without checks, and must follow the id in this
     * order.
     */
    public final Intent getLeaderboardIntent(String leaderboardId, int timeSpan, int collection) {
        Parcel data = obtainParcel();
        data.writeString(leaderboardId);
        data.writeInt(timeSpan);
        data.writeInt(collection);
        Parcel reply = transactForParcel(18001, data);
        Intent intent = (Intent) ParcelUtils.readTypedObject(reply, Intent.CREATOR);
        reply.recycle();
        return intent;
    }

    /**
     * Sends a single long with code 5001; no reply is read.
     */
    public final void setPopupGravity(long gravity) {
        Parcel data = obtainParcel();
        data.writeLong(gravity);
        transact(5001, data);
    }

    public final void setClientCallback(GamesClient client, long callbackId) {
        Parcel data = obtainParcel();
        ParcelUtils.writeCallback(data, client);
        data.writeLong(callbackId);
        transact(15501, data);
    }

    /**
     * Same layout as startSession, except that clientType sits between the package name and the
     * session binder.
     */
    public final void startRoomSession(GamesCallbacks callbacks, String packageName, int clientType, IBinder sessionId, Bundle args) {
        Parcel data = obtainParcel();
        ParcelUtils.writeCallback(data, callbacks);
        data.writeString(packageName);
        data.writeInt(clientType);
        data.writeStrongBinder(sessionId);
        ParcelUtils.writeBundle(data, args);
        transact(5025, data);
    }

    public final void disconnectClient(GamesCallbacks callbacks) {
        Parcel data = obtainParcel();
        ParcelUtils.writeCallback(data, callbacks);
        transact(5002, data);
    }

    public final void registerClient(IBinder sessionId, Bundle args) {
        Parcel data = obtainParcel();
        data.writeStrongBinder(sessionId);
        ParcelUtils.writeBundle(data, args);
        transact(5005, data);
    }

    public final void disconnect() {
        // Sends an empty request parcel with code 5006.
        transact(5006, obtainParcel());
    }

    /**
     * The score is sent as a 64-bit long, and the tag follows it.
     */
    public final void submitScore(GamesCallbacks callbacks, String leaderboardId, long score, String tag) {
        Parcel data = obtainParcel();
        ParcelUtils.writeCallback(data, callbacks);
        data.writeString(leaderboardId);
        data.writeLong(score);
        data.writeString(tag);
        transact(7002, data);
    }
}
