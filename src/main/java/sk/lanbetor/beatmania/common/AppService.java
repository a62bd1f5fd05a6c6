/*
 * Declares an Android service that offers no binding, since onBind always returns null.
 */
package sk.lanbetor.beatmania.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppService extends Service {
    public AppService() {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

}
