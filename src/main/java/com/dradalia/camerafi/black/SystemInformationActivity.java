/*
 * Shows a device-information summary built from the connected camera and lets the user email it
 * with a chosen category and a free-text message. onCreate builds the summary once into
 * systemInfo, wires three radio buttons to one shared listener that records the tapped button's
 * label in selectedOption, and preselects the first label. The send button reads these fields only
 * when tapped to compose the subject and body. A held key also changes AppFlags.isDebugServer and
 * reloads the intro configuration.
 */
package com.dradalia.camerafi.black;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AppFlags;
import unnamed.AppUtils;
import unnamed.FeedbackHelper;
import unnamed.IntroUpdater;

public class SystemInformationActivity extends BaseActivity {

    String systemInfo;
    RadioButton bugReportButton, featureSuggestionButton, otherButton;
    String selectedOption;
    EditText messageField;
    String emailSubject;
    View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioButton radioButton = (RadioButton) v;
            // Stores the visible label text, not the button id, so the email subject carries
            // whatever the label reads on screen.
            selectedOption = radioButton.getText().toString();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_information);
        keepScreenOn();
        setupActionBar(getString(R.string.system_information));

        TextView systemInformation = (TextView) findViewById(R.id.textViewSystemInformation_);

        // Built only once at creation, so a camera change after the screen opens is not reflected
        // in the sent body.
        systemInfo = FeedbackHelper.buildDeviceInfo(AppUtils.getConnectedCameraInfo(this));
        systemInformation.setText(systemInfo);

        bugReportButton = (RadioButton) findViewById(R.id.radio0);
        bugReportButton.setOnClickListener(radioClickListener);
        featureSuggestionButton = (RadioButton) findViewById(R.id.radio1);
        featureSuggestionButton.setOnClickListener(radioClickListener);
        otherButton = (RadioButton) findViewById(R.id.radio2);
        otherButton.setOnClickListener(radioClickListener);

        messageField = (EditText) findViewById(R.id.editText1);

        // Default category, so the subject has a value even when the user never taps a radio
        // button.
        selectedOption = bugReportButton.getText().toString();
        Button sendEmail = (Button) findViewById(R.id.buttonSendEmail);
        sendEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Gives a subject of the form "[SystemInformation][<app name>
                // v<version>][<selected label>]".
                emailSubject = String.format("[SystemInformation][%s v%s][%s]", getResources().getString(R.string.app_name), AppUtils.getAppVersionName(SystemInformationActivity.this), selectedOption);
                // The leading newline puts the user's text on its own line after the device
                // information in the body.
                String message = String.format("\n%s", messageField.getText().toString());
                FeedbackHelper.sendFeedbackEmail(SystemInformationActivity.this, emailSubject, systemInfo + message);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press on a volume key sets the flag and reloads the app config
        if (event.getRepeatCount() == 20) {
            // Volume up sets the flag and volume down clears it. Other keys leave it unchanged
            // but still show the toast and reload.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) AppFlags.isDebugServer = (keyCode == KeyEvent.KEYCODE_VOLUME_UP);

            // Shows the flag's value after the change, so for other keys it reports the value that
            // was already set.
            Toast.makeText(this, String.format("isDebug:%s", AppFlags.isDebugServer), Toast.LENGTH_LONG).show();

            IntroUpdater.afterEffectManager.initialize();
            IntroUpdater.afterEffectManager.downloadXml("");
        }

        // Always passes the event on, so the key keeps its normal effect after the hidden action.
        return super.onKeyDown(keyCode, event);
    }
}
