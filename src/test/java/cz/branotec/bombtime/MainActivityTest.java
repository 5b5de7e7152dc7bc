/*
 * drives MainActivity under Robolectric by clicking its keypad and Set button, then checks the pin
 * stored in the "bomb-time" preferences, which views are visible, and whether AlarmService was
 * started or stopped. launch runs before each test and is called again to simulate a relaunch that
 * shares the same preferences. the last test checks AlarmService alone, through the player it
 * creates.
 */
package cz.branotec.bombtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * the tests read the stored pin from this file under the "secret" key.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("bomb-time", Context.MODE_PRIVATE);
    private final ComponentName alarm = new ComponentName(app, AlarmService.class);
    private MainActivity activity;

    @Before
    public void launch() {
        // the host's part: the device's alarm sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo());
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String pin() {
        return ((TextView) activity.findViewById(R.id.etPin)).getText().toString();
    }

    // clicks keypad buttons, or "Set"
    private void press(String... keys) {
        for (String key : keys) {
            ArrayList<View> found = new ArrayList<>();
            // digits and Back are looked up by label inside the keypad only, Set inside its own
            // button; a label matching no view or several views fails the test.
            activity.findViewById(key.equals("Set") ? R.id.butSet : R.id.llKeyboard).findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
            // unlike a plain performClick, this throws if the view isn't shown and enabled, so
            // clicking a hidden Set fails.
            shadowOf(found.get(0)).checkedPerformClick();
        }
    }

    @Test
    public void opensFullScreenWithKeypadAndSet() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(shown(R.id.llKeyboard) && shown(R.id.butSet));
        assertFalse(shown(R.id.tvDeactivated));
    }

    @Test
    public void keypadAppendsDigitsAndBackDropsTheLast() {
        // Back on an empty pin must leave it empty.
        press("Back");
        assertEquals("", pin());
        // ten digits then Back: "1234567890" loses its final 0, leaving "123456789".
        press("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "Back");
        assertEquals("123456789", pin());
    }

    @Test
    public void setStoresPinAndStartsAlarm() {
        press("4", "2", "Set");
        assertEquals("42", preferences.getString("secret", null));
        assertEquals("", pin());
        assertFalse(shown(R.id.butSet) || shown(R.id.tvDeactivated));
        assertEquals(alarm, shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void onlyTheExactPinStopsAlarm() {
        // "43" differs from the stored "42", so nothing is stopped yet; Back then 2 turns the
        // entry into "42".
        press("4", "2", "Set", "4", "3");
        assertNull(shadowOf(app).getNextStoppedService());
        press("Back", "2");
        assertEquals(alarm, shadowOf(app).getNextStoppedService().getComponent());
        assertFalse(preferences.contains("secret") || shown(R.id.llKeyboard));
        assertTrue(shown(R.id.tvDeactivated));
    }

    @Test
    public void relaunchKeepsAlarmArmedUntilDisarmed() {
        press("4", "2", "Set");
        // a relaunch reads the stored pin back, so the activity comes up armed with Set hidden.
        launch();
        assertFalse(shown(R.id.butSet) || shown(R.id.tvDeactivated));
        press("4", "2");
        assertEquals(alarm, shadowOf(app).getNextStoppedService().getComponent());
        launch();
        assertTrue(shown(R.id.butSet));
        // a stored but empty secret must still come up with Set shown.
        preferences.edit().putString("secret", "").commit();
        launch();
        assertTrue(shown(R.id.butSet));
    }

    @Test
    public void serviceRingsInLoopUntilDestroyed() {
        MediaPlayer[] created = new MediaPlayer[1];
        // the listener captures the player the service builds, since the service keeps it in a
        // private field.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        var service = Robolectric.buildService(AlarmService.class).create();
        assertTrue(created[0].isPlaying() && created[0].isLooping());
        service.destroy();
        // END is the state after release, so onDestroy must have released the player, not only
        // stopped it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
    }
}
