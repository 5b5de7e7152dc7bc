/*
 * keeps the default alarm sound playing on repeat while the service lives; onCreate starts one
 * looping player, and onDestroy stops and releases that same player.
 */
package cz.branotec.bombtime;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

/**
 * rings the default alarm sound in a loop while it runs
 */
public class AlarmService extends Service {

    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        player.setLooping(true);
        player.start();
    }

    @Override
    public void onDestroy() {
        player.stop();
        // after release the player can't be reused, so a later onCreate builds a fresh one.
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // nothing binds it
        return null;
    }
}
