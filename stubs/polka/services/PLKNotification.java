// Stand-in for the maker's polka library, which no registry serves: only the members the app uses.
package polka.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class PLKNotification {

    // receives the push messages: each one is an Intent whose extras are the message
    public static abstract class Service extends android.app.Service {

        public abstract void sendNotification(Bundle bundle);

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (intent != null && intent.getExtras() != null) {
                sendNotification(intent.getExtras());
            }
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
