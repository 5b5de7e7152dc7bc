/*
 * Runs a PIN-locked alarm screen: the Set button stores the digits typed so far as the secret and
 * starts AlarmService, and entering that secret again stops it. Digit and back buttons edit the
 * PIN field, and a text watcher compares the whole field with the secret after every change. The
 * secret lives both in a field and in the "bomb-time" preferences, so the armed state survives the
 * activity being recreated.
 */
package cz.branotec.bombtime;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getName();

    private SharedPreferences sharedPreferences;
    /**
     * Null means no alarm is armed; kept in step with the "secret" preference by startAlarm and
     * stopAlarm.
     */
    private String secret;

    private LinearLayout llKeyboard;
    private EditText etPin;
    private Button butSet;
    private TextView tvDeactivated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        sharedPreferences = getSharedPreferences("bomb-time", MODE_PRIVATE);
        // Restores a secret saved by an earlier run, so an armed alarm can still be disarmed after
        // a restart.
        secret = sharedPreferences.getString("secret", null);

        // keyboard + et view
        llKeyboard = findViewById(R.id.llKeyboard);
        etPin = findViewById(R.id.etPin);
        etPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d(TAG, "-- onTextChanged(..., ...) --");
                // The whole field must equal the secret, so a match happens on the edit that
                // completes it: with secret "1234", typing 1, 2, 3, 4 gives "1234" and stops the
                // alarm, while "12345" never matches until a digit is removed.
                if (secret != null && secret.equals(charSequence.toString())) {
                    Log.i(TAG, "correct!");
                    // stop alarm
                    stopAlarm();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        butSet = findViewById(R.id.butSet);
        butSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAlarm();
            }
        });

        // Hides Set only for a non-empty stored secret; an empty one leaves Set visible.
        if (secret != null && !"".equals(secret)) {
            butSet.setVisibility(View.GONE);
        }

        tvDeactivated = findViewById(R.id.tvDeactivated);

    }

    // set of click listeners + common click listener
    public void clickZero(View view) {
        clickNumber(0);
    }

    public void clickOne(View view) {
        clickNumber(1);
    }

    public void clickTwo(View view) {
        clickNumber(2);
    }

    public void clickThree(View view) {
        clickNumber(3);
    }

    public void clickFour(View view) {
        clickNumber(4);
    }

    public void clickFive(View view) {
        clickNumber(5);
    }

    public void clickSix(View view) {
        clickNumber(6);
    }

    public void clickSeven(View view) {
        clickNumber(7);
    }

    public void clickEight(View view) {
        clickNumber(8);
    }

    public void clickNine(View view) {
        clickNumber(9);
    }

    public void clickBack(View view) {
        // Deletes only when the field has text; the deletion also reaches the watcher, so backing
        // "12345" down to "1234" disarms.
        int length = etPin.length();
        if (length >= 1) {
            etPin.getText().delete(length - 1, length);
        }
    }

    /**
     * Each appended digit fires the text watcher.
     */
    private void clickNumber(int num) {
        // just append
        etPin.append(String.valueOf(num));
    }

    /**
     * starts the alarm service and saves the secret to preferences
     */
    private void startAlarm() {
        // get and save secret
        secret = etPin.getText().toString();
        // The secret is read from the field before it is cleared below, and commit writes it
        // before the service starts.
        sharedPreferences.edit().putString("secret", secret).commit();

        // clear et, hide set button
        etPin.getText().clear();
        butSet.setVisibility(View.GONE);
        tvDeactivated.setVisibility(View.GONE);

        // start alarm
        Log.i(TAG, "secret is set, starting alarm service");
        startService(new Intent(this, AlarmService.class));
    }

    /**
     * stops the alarm service and removes secret
     */
    private void stopAlarm() {
        // remove secret
        secret = null;
        // Clearing the secret first keeps later edits from matching and calling stopAlarm again.
        sharedPreferences.edit().remove("secret").commit();

        // Removing the keypad blocks further PIN entry once disarmed.
        llKeyboard.setVisibility(View.GONE);
        tvDeactivated.setVisibility(View.VISIBLE);

        // stop service
        stopService(new Intent(this, AlarmService.class));
    }
}
