/*
 * Drives a manual test of the MData SDK: the floating button and the send-again button both call
 * testMData, which asks for ids and GPS through InitDataDialog when no config exists and otherwise
 * initialises the SDK at once and again after one minute. CallbackImpl builds the config from the
 * dialog input and re-enters testMData; config is cleared after each run, so every test starts
 * with the dialog. Each initialisation refreshes the gender and age views ten seconds later, and a
 * failure of the immediate initialisation is shown as a stack trace in the error console.
 */
package de.miralor.mdatatest;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.obvero.sdk.MData;
import de.obvero.sdk.MDataConfig;
import de.obvero.sdk.MDataUser;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = "mDataTest";

    /**
     * One dialog instance is kept so testMData can check isAdded and the callback set in onCreate
     * stays attached.
     */
    private InitDataDialog initDataDialog;
    /**
     * Null means no input yet; set in CallbackImpl and cleared at the end of each testMData run.
     */
    private MDataConfig config;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Null until the background lookup started in getAdvertiserId finishes.
     */
    private String advertiserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // init advertiserId async
      getAdvertiserId();

      // Runtime permissions exist from API 23; the request runs asynchronously and its answer
      // arrives in onRequestPermissionsResult with code 123.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            int readPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
      Log.d(TAG, "onCreate");
      setContentView(R.layout.activity_main);
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      initDataDialog = new InitDataDialog();
      initDataDialog.setCallback(new CallbackImpl());
      Button sendAgain = findViewById(R.id.send_again_button);
      sendAgain.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          testMData();
        }
      });

      FloatingActionButton fab = findViewById(R.id.fab);
      fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          testMData();
        }
      });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            updateViews();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

  private void testMData() {
    Log.d(TAG, "Testing mData");
    // With no config yet, show the input dialog; its callback sets config and calls back here. A
    // second click while the dialog is open does nothing: it neither shows the dialog twice nor
    // initialises without the input.
    if(config == null) {
      if(!initDataDialog.isAdded()) {
        initDataDialog.show(getSupportFragmentManager(), "");
      }
    } else {
      final LinearLayout errorConsoleLayout = findViewById(R.id.error_console_layout);
      final TextView errorConsole = findViewById(R.id.error_console);
      // Hiding and clearing the console first keeps a stack trace from an earlier run from showing
      // for this one.
      errorConsoleLayout.setVisibility(View.GONE);
      errorConsole.setText(null);

      try {
        initMData();
        Toast.makeText(getApplicationContext(), "Waiting 1 minute before sending the request again.", Toast.LENGTH_LONG)
            .show();
        // The Handler binds to the main thread's looper, so the repeat runs on the UI thread 60000
        // ms, one minute, later.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            initMData();
          }
        }, 60000L);
      } catch (Throwable t) {
        String stacktrace = Log.getStackTraceString(t);
        errorConsole.setText(stacktrace);
        errorConsoleLayout.setVisibility(View.VISIBLE);
      }
      // Runs whether or not initialisation failed, so the next click shows the dialog again.
      config = null;
    }
  }

  private void initMData() {
    Log.d(TAG, "init mData");
    MData.setLogExceptions(true);
    MData.init(this, config);
    Log.d(TAG, "inited mData");
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        updateViews();
      }
    }, 10000L);
  }

  private void updateViews() {
    // Without a user the views keep their previous values.
    if(MData.hasUser()) {
      CheckBox maleView = findViewById(R.id.male);
      CheckBox femaleView = findViewById(R.id.female);
      TextView ageView = findViewById(R.id.age);
      MDataUser user = MData.getUser();
      maleView.setChecked(user.isMale());
      femaleView.setChecked(user.isFemale());
      ageView.setText(String.valueOf(user.getAge()));
    }
  }

  private void getAdvertiserId() {
    // The lookup runs on a worker thread in doInBackground; onPostExecute stores the result on the
    // main thread.
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        return Utils.getAdvertiserId(getApplicationContext());
      }

      @Override
      protected void onPostExecute(String advertId) {
        advertiserId = advertId;
      }
    };

    task.execute();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CODE_ASK_PERMISSIONS:
        if ((grantResults != null && grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  private class CallbackImpl implements InitDataDialog.Callback {
    @Override
    public void onClick(String androidId, String deviceId, String mac, double gpsLong, double gpsLat) {
      // A fresh config per dialog submission; if one id setter throws, the setters after it in the
      // block are skipped, yet the GPS values are still set.
      config = new MDataConfig();
      try {
        config.setAndroidId(androidId);
        config.setDeviceId(deviceId);
        config.setMacAddress(mac);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      config.setGpsLongitude(gpsLong);
      config.setGpsLatitude(gpsLat);

      initDataDialog.dismiss();
      // Config is now non-null, so testMData takes the initialisation branch.
      testMData();
    }
  }
}
