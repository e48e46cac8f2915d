/*
 * Builds the purchase and license dialogs. showUpgradeDialog offers a one-item purchase list and,
 * below Android O, leads into the serial key dialog filled from stored auth state.
 * showLicenseInfo, showLicenseForAccount and showLicenseStatus reach the key dialogs directly; on
 * O and later, showLicenseInfo launches the Google account picker instead. The key dialogs join
 * fixed code parts with the typed text, require a 19-character result and a chosen email, and hand
 * both to SerialKeyAuthTask together with the stored listener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.dradalia.camerafi.CameraLog;
import com.dradalia.camerafi.black.R;

import java.util.ArrayList;

public class PurchaseDialog {

    /**
     * Callbacks passed through to SerialKeyAuthTask; this class never calls them itself.
     */
    public interface PurchaseListener {
        public void onPurchaseConfirmed();
        public void onPurchaseCancelled();
    }

    /**
     * Used for the account picker and the personal key task; the business key task uses
     * REQUEST_CODE + 1, giving it the distinct value 1001.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * Used for inflating views, reading strings, building dialogs and starting activities;
     * pickAccount casts it, so there it must be an Activity.
     */
    Context context;
    PurchaseListener listener;

    public PurchaseDialog(Context context, PurchaseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** 구매 유도 다이얼로그를 보여준다.
     */
    public void showUpgradeDialog() {
        // The inflated layout supplies the list and message views and becomes the dialog's custom
        // view; listView is final because the button listener reads its checked position later.
        LinearLayout linearLayoutPurchase = (LinearLayout) View.inflate(context, R.layout.upgrade_application, null);
        final ListView listView = (ListView) linearLayoutPurchase.findViewById(R.id.listViewUpgradeApplication);
        TextView textViewMessage = (TextView) linearLayoutPurchase.findViewById(R.id.textViewMessage);
        String alert_purchase_app = context.getString(R.string.alert_purchase_app);
        // Whichever of the two site names the localized message contains is wrapped in red font
        // markup before Html.fromHtml renders it; if neither appears, replace changes nothing.
        if(alert_purchase_app.contains("store-kr.example")) {
            alert_purchase_app = alert_purchase_app.replace("store-kr.example",
                    "<font color=red>store-kr.example</font>");
        } else {
            alert_purchase_app = alert_purchase_app.replace("store-global.example",
                    "<font color=red>store-global.example</font>");
        }
        textViewMessage.setText(Html.fromHtml(alert_purchase_app));

        textViewMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The string is read again on click, which picks the same site as the highlighting
                // above; that site is then opened through an ACTION_VIEW intent.
                String alert_purchase_app = context.getString(R.string.alert_purchase_app);
                String site_address;
                if(alert_purchase_app.contains("store-kr.example")) {
                    site_address = "http://store-kr.example";
                } else {
                    site_address = "http://store-global.example";
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(site_address));
                context.startActivity(intent);

            }
        });

        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.purchase)
                .setView(linearLayoutPurchase)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraLog.traceStart(CameraLog.getMethodName());
                        // Only position 0 is handled; any other value, including -1 when nothing
                        // is checked, goes straight to the trace end.
                        int position = listView.getCheckedItemPosition();
                        CameraLog.log(CameraLog.getMethodName(), "position : %d", position);
                        switch (position) {
                            case 0:
                                ApiResult authState = new ApiResult();
                                // loadAuthState fills the holder's title, description and link
                                // fields, which are read here as key, email and expiry date.
                                SerialKeyUtils.loadAuthState(
                                        context, authState);
                                String serialKey = authState.title;
                                String email = authState.description;
                                String expiry_date = authState.link;
                                if(!serialKey.equals("")) {
                                    // Keeps the eleven characters at indexes 4 through 14, so a
                                    // non-empty stored key must have at least 15 characters.
                                    serialKey = serialKey.substring(4, 15);
                                }

                                // The stored expiry "0000-00-00" is shown as the localized
                                // "indefinitely" text instead.
                                if(expiry_date.equals("0000-00-00")) {
                                    expiry_date = context.getString(R.string.indefinitely);
                                }
                                // On Android O and later, confirming this dialog does not open the
                                // key dialog.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    showSerialKeyDialog(serialKey, email, expiry_date, null);
                                }
                                break;
                        }
                        CameraLog.traceEnd(CameraLog.getMethodName());
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();

        // The list holds a single option, so position 0 is the only one that can be checked.
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(context.getString(R.string.purchase_1));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_list_item_single_choice,
                arrayList);

        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CameraLog.log(CameraLog.getMethodName(), "position : %d", position);
                // Marks the tapped row so that the positive button's getCheckedItemPosition
                // returns it.
                listView.setItemChecked(position, true);
            }
        });
        // Marks row 0 before any tap, so confirming right away reads position 0.
        listView.setItemChecked(0, true);
    }

    /**
     * Shows the personal serial key dialog with its own Cancel and Authenticate buttons and no
     * dialog buttons. couponCode, e and d are the stored key fragment, email and expiry shown in
     * the info box. forEmail, when non-null, becomes the only spinner choice.
     */
    private void showSerialKeyDialog(final String couponCode, String e, String d, String forEmail) {
        CameraLog.traceStart(CameraLog.getMethodName());

        final String email = e;
        String expiry_date = d;
        final LinearLayout linearLayoutSerialkey = (LinearLayout) View.inflate(context, R.layout.serial_key, null);
        // The dialog is shown before its buttons are wired; it is final so the listeners can
        // dismiss it or pass it to SerialKeyAuthTask.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.purchase)
                .setView(linearLayoutSerialkey).show();
        Button buttonCancel = (Button) linearLayoutSerialkey.findViewById(R.id.buttonCancel);
        Button buttonAuthenticate = (Button) linearLayoutSerialkey.findViewById(R.id.buttonAuthenticate);

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CameraLog.traceStart(CameraLog.getMethodName());

                dialog.dismiss();

                CameraLog.traceEnd(CameraLog.getMethodName());
            }
        });

        final LinearLayout linearLayoutLicenseInfomation = (LinearLayout) linearLayoutSerialkey.findViewById(R.id.linearLayoutLicenseInfomation);

        final EditText editTextLicenseInfomation = (EditText) linearLayoutSerialkey.findViewById(R.id.editTextLicenseInfomation);
        final EditText editTextSerialkey = (EditText) linearLayoutSerialkey.findViewById(R.id.editTextSerialkey);
        final Spinner spinnerEmail = (Spinner) linearLayoutSerialkey.findViewById(R.id.spinnerEmail);
        // By default the spinner lists every account email on the device; the next step replaces
        // this only when forEmail is given.
        final String[] emailArray = AccountEmailHelper.getAccountEmailArray(context);
        ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, emailArray);
        if(forEmail != null) {
            emailAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, new String[]{forEmail});
        }
        spinnerEmail.setAdapter(emailAdapter);

        // The stored license info appears only when its email belongs to a device account;
        // otherwise the whole info block is hidden.
        if(AccountEmailHelper.isAccountEmail(context, email)) {
            editTextLicenseInfomation.setText(String.format("%s : %s\n%s : %s\n%s : %s",
                    context.getString(R.string.coupon_code), couponCode,
                    context.getString(R.string.email), email,
                    context.getString(R.string.expiry_date), expiry_date));
        } else {
            linearLayoutLicenseInfomation.setVisibility(View.GONE);
        }
        emailAdapter.notifyDataSetChanged();

        buttonAuthenticate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CameraLog.traceStart(CameraLog.getMethodName());

                String sourceStr = "004";
                String desinationStr = "009";
                // The typed text is combined with two fixed parts through joinKeyParts and
                // formatSerialKey; the result, not the raw input, is what gets checked and sent.
                String serialkey = SerialKeyUtils.formatSerialKey(SerialKeyUtils.joinKeyParts(sourceStr, desinationStr, editTextSerialkey.getText().toString()));

                // This local email shadows the stored one, so the spinner selection is what gets
                // authenticated, or "" when nothing is selected.
                String email = spinnerEmail.getSelectedItem() == null ? "" : spinnerEmail.getSelectedItem().toString();
                // the key itself is a license secret and is not written to the log
                CameraLog.log(CameraLog.getMethodName(), "serialkey : %s", serialkey.isEmpty() ? "" : "****");
                CameraLog.log(CameraLog.getMethodName(), "email : " + email);

                // Both the formatted key length of exactly 19 and a spinner selection are
                // required; otherwise an OK-only prompt appears over the key dialog, which stays
                // open.
                if(serialkey.length() != 19 || spinnerEmail.getSelectedItem() == null) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.enter_coupon_email)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    CameraLog.log(CameraLog.getMethodName(), "Please enter your coupon and e-mail");
                } else {
                    // The key dialog is not dismissed here; it is handed over together with the
                    // listener.
                    new SerialKeyAuthTask(context).start(REQUEST_CODE, serialkey, email, dialog, true, listener);

                }

                CameraLog.traceEnd(CameraLog.getMethodName());
            }
        });

        CameraLog.traceEnd(CameraLog.getMethodName());
    }

    /**
     * Business variant of the key dialog with the same layout, checks and info-box rule. The
     * spinner always lists every device account, the key gets a different fixed middle part, and
     * the task runs with REQUEST_CODE + 1.
     */
    private void showBusinessSerialKeyDialog(final String couponCode, String e, String d) {
        CameraLog.traceStart(CameraLog.getMethodName());

        final String email = e;
        String expiry_date = d;
        final LinearLayout linearLayoutSerialkey = (LinearLayout) View.inflate(context, R.layout.serial_key, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.purchase)
                .setView(linearLayoutSerialkey).show();
        Button buttonCancel = (Button) linearLayoutSerialkey.findViewById(R.id.buttonCancel);
        Button buttonAuthenticate = (Button) linearLayoutSerialkey.findViewById(R.id.buttonAuthenticate);

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CameraLog.traceStart(CameraLog.getMethodName());

                dialog.dismiss();

                CameraLog.traceEnd(CameraLog.getMethodName());
            }
        });

        final LinearLayout linearLayoutLicenseInfomation = (LinearLayout) linearLayoutSerialkey.findViewById(R.id.linearLayoutLicenseInfomation);
        final EditText editTextLicenseInfomation = (EditText) linearLayoutSerialkey.findViewById(R.id.editTextLicenseInfomation);
        final EditText editTextSerialkey = (EditText) linearLayoutSerialkey.findViewById(R.id.editTextSerialkey);
        final Spinner spinnerEmail = (Spinner) linearLayoutSerialkey.findViewById(R.id.spinnerEmail);
        final String[] emailArray = AccountEmailHelper.getAccountEmailArray(context);
        final ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, emailArray);
        spinnerEmail.setAdapter(emailAdapter);

        if(AccountEmailHelper.isAccountEmail(context, email)) {
            editTextLicenseInfomation.setText(String.format("%s : %s\n%s : %s\n%s : %s",
                    context.getString(R.string.coupon_code), couponCode,
                    context.getString(R.string.email), email,
                    context.getString(R.string.expiry_date), expiry_date));
        } else {
            linearLayoutLicenseInfomation.setVisibility(View.GONE);
        }
        emailAdapter.notifyDataSetChanged();

        buttonAuthenticate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CameraLog.traceStart(CameraLog.getMethodName());
                // Read before building the key, then reused for both the log line and the task
                // call.
                final String email = spinnerEmail.getSelectedItem() == null ? "" : spinnerEmail.getSelectedItem().toString();
                String sourceStr = "004";
                String desinationStr = "010";
                String serialkey_business;
                serialkey_business = SerialKeyUtils.formatSerialKey(SerialKeyUtils.joinKeyParts(sourceStr, desinationStr, editTextSerialkey.getText().toString()));

                // the key itself is a license secret and is not written to the log
                CameraLog.log(CameraLog.getMethodName(), "serialkey_business : %s", serialkey_business.isEmpty() ? "" : "****");
                CameraLog.log(CameraLog.getMethodName(), "email_business : " + email);

                // Same rule as the personal dialog: a 19-character formatted key and a selected
                // email, or the prompt.
                if(serialkey_business.length() != 19 || spinnerEmail.getSelectedItem() == null) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.enter_coupon_email)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    CameraLog.log(CameraLog.getMethodName(), "Please enter your coupon and e-mail");
                } else {
                    new SerialKeyAuthTask(context).start(REQUEST_CODE + 1, serialkey_business, email, dialog, true, listener);

                }

                CameraLog.traceEnd(CameraLog.getMethodName());
            }
        });

        CameraLog.traceEnd(CameraLog.getMethodName());
    }

    /**
     * Plain notice with an OK button and no listener, so nothing follows its dismissal.
     */
    private void showAlreadyPurchased() {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.purchase)
                .setMessage(R.string.already_purchases)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }


    /**
     * Loads and trims the personal auth state as the upgrade flow does. Below O it opens the key
     * dialog listing all device emails. On O and later it only launches the account picker, whose
     * result returns to the Activity's onActivityResult under REQUEST_CODE.
     */
    public void showLicenseInfo() {
        ApiResult authState = new ApiResult();
        SerialKeyUtils.loadAuthState(context, authState);
        String serialKey = authState.title;
        String email = authState.description;
        String expiry_date = authState.link;
        if(!serialKey.equals("")) {
            serialKey = serialKey.substring(4, 15);
        }
        if(expiry_date.equals("0000-00-00")) {
            expiry_date = context.getString(R.string.indefinitely);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pickAccount();
        } else
        {
            showSerialKeyDialog(serialKey, email, expiry_date, null);
        }
    }

    /**
     * Prepares the stored state the same way as showLicenseInfo but always opens the key dialog.
     * On O and later the spinner is limited to forEmail; below O it lists all device accounts.
     */
    public void showLicenseForAccount(String forEmail) {
        // Get auth status
        ApiResult authState = new ApiResult();
        SerialKeyUtils.loadAuthState(context, authState);

        String serialKey = authState.title;
        String email = authState.description;
        String expiry_date = authState.link;
        if(!serialKey.equals("")) {
            serialKey = serialKey.substring(4, 15);
        }
        if(expiry_date.equals("0000-00-00")) {
            expiry_date = context.getString(R.string.indefinitely);
        }

        // Show
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showSerialKeyDialog(serialKey, email, expiry_date, forEmail);
        } else
        {
            showSerialKeyDialog(serialKey, email, expiry_date, null);
        }
    }

    /**
     * The business auth state stores key, email and expiry in the author, category and url fields;
     * the same trimming and "indefinitely" replacement follow.
     */
    public void showLicenseStatus() {
        // Get auth status
        ApiResult authState = new ApiResult();
        SerialKeyUtils.loadBusinessAuthState(context, authState);

        String serialKey = authState.author;
        String email = authState.category;
        String expiry_date = authState.url;
        if(!serialKey.equals("")) {
            serialKey = serialKey.substring(4, 15);
        }
        if(expiry_date.equals("0000-00-00")) {
            expiry_date = context.getString(R.string.indefinitely);
        }
        // Show
        showBusinessSerialKeyDialog(serialKey, email, expiry_date);
    }

    private void pickAccount() {
        // Limits the chooser to the "com.google" account type, and alwaysPromptForAccount is true
        // so the chooser appears even when only one account exists.
        Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{ "com.google" }, true, null, null, null, null);
        // The cast requires an Activity; if no activity can handle the picker intent, a short
        // toast is shown and the app does not crash.
        try {
            ((Activity)context).startActivityForResult(googlePicker, REQUEST_CODE);
        }
        catch(ActivityNotFoundException e) {
            Toast.makeText(context,
                    "Your phone seems to be missing Google Play Services.", Toast.LENGTH_SHORT).show();
        }
    }
}
