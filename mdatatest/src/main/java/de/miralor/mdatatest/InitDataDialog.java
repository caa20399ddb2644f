/*
 * Shows a form for Android id, device id, MAC address and GPS coordinates, prefilled with the
 * first three from Utils, and on the button click hands all five values to the registered
 * Callback. GPS text is parsed to doubles, with 0 for any text that does not parse; with no
 * callback set the click does nothing.
 */
package de.miralor.mdatatest;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class InitDataDialog extends DialogFragment {
  private static final String MAC_PATTERN = "[0-9A-Fa-f]:{6}";

  public interface Callback {
    void onClick(String androidId, String deviceId, String mac, double gpsLong, double gpsLat);
  }

  private Callback callback;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // False keeps the inflated view unattached here, since the dialog fragment adds it to its own
    // window.
    View rootView = inflater.inflate(R.layout.init_data_input_dialog, container, false);
    final EditText editAndroidId = rootView.findViewById(R.id.android_id);
    final EditText editDeviceId = rootView.findViewById(R.id.device_id);
    final EditText editMacAddress = rootView.findViewById(R.id.mac);
    final EditText editGpsLong = rootView.findViewById(R.id.gps_long);
    final EditText editGpsLat = rootView.findViewById(R.id.gps_lat);
    Button button = rootView.findViewById(R.id.button);

    editAndroidId.setText(Utils.getAndroidId(getActivity()));
    editMacAddress.setText(Utils.getMacAddress(getActivity()));

    // Reading the device id may throw; the field then stays empty and only a debug line is logged.
    try {
      editDeviceId.setText(Utils.getDeviceId(getActivity()));
    } catch (Exception e) {
      Log.d(MainActivity.TAG, "init mData");
    }

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(callback != null) {
          String androidId = editAndroidId.getText().toString();
          String deviceId = editDeviceId.getText().toString();
          String mac = editMacAddress.getText().toString();
          // Empty or non-numeric text keeps 0, e.g. "abc" gives 0.0 while "52.5" gives 52.5.
          double gpsLong = 0d;
          try {
            gpsLong = Double.parseDouble(editGpsLong.getText().toString());
          } catch (NumberFormatException e) {}
          double gpsLat = 0d;
          try {
            gpsLat = Double.parseDouble(editGpsLat.getText().toString());
          } catch (NumberFormatException e) {}

          callback.onClick(androidId, deviceId, mac, gpsLong, gpsLat);
        }

      }
    });

    return rootView;
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }
}
