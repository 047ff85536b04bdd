/*
 * Adds an email account through the system account chooser and reports the outcome by broadcast.
 * onCreate takes the account settings from the "accountInfo" extra and, on a first start only,
 * runs a task that opens the chooser with ACCOUNT_CODE; onActivityResult turns the chooser's
 * result into an EmailErrorCode value, broadcasts it under ACTION_EMAIL_CREATE with the address
 * and type, and finishes. Without extras the activity finishes at once.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Slog;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class EmailSetupActivity extends Activity {
    /**
     * Request code that ties the chooser's result back to this activity in onActivityResult.
     */
    private static final int ACCOUNT_CODE = 703162;
    public static final String OPTIONS_USERNAME = "username";
    public static final String OPTIONS_PASSWORD = "password";
    public static final String OPTIONS_CALENDAR_SYNC_ENABLED = "calendar";
    public static final String OPTIONS_CONTACTS_SYNC_ENABLED = "contacts";
    public static final String OPTIONS_EMAIL_SYNC_ENABLED = "email";

    private BaseEmailAccountInfo emailAccountInfo;

    /**
     * Options handed to the account chooser for adding an account: the email address goes in as
     * the username, email sync is always on, and contacts and calendar sync follow the account's
     * flags.
     */
    private static Bundle createAuthenticationBundle(final BaseEmailAccountInfo emailAccountInfo) {
        Bundle bundle = new Bundle();
        bundle.putString(OPTIONS_USERNAME, emailAccountInfo.emailAddress);
        bundle.putString(OPTIONS_PASSWORD, emailAccountInfo.password);
        bundle.putBoolean(OPTIONS_EMAIL_SYNC_ENABLED, true);
        bundle.putBoolean(OPTIONS_CONTACTS_SYNC_ENABLED, emailAccountInfo.isSyncContacts);
        bundle.putBoolean(OPTIONS_CALENDAR_SYNC_ENABLED, emailAccountInfo.isSyncCalendar);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            emailAccountInfo = bundle.getParcelable("accountInfo");

            // A recreated activity gets the result of the chooser that is already shown.
            if (savedInstanceState == null) {
                new AccountChooserTask().execute(emailAccountInfo);
            }
        } else
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Slog.v("soti-mdm-service", String.format("[%s][onActivityResult] +++ reqCode=%s, resultCode=%s, data=%s", getClass().getName(), requestCode, resultCode, data));

        // Stays NO_ERROR (-1) unless the chooser started with ACCOUNT_CODE was cancelled, which
        // gives 0; any other request code, or any chooser result besides cancel, is reported as
        // success.
        int result = EmailErrorCode.NO_ERROR.getNativeError();

        if (requestCode == ACCOUNT_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                result = EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError();
            }
        }

        //build result bundle and fire broadcast
        EmailUtils.sendBundleBroadcast(this, EmailUtils.createResultBundle(emailAccountInfo.emailAddress, emailAccountInfo.accountType, result), BaseEmailAccountInfo.ACTION_EMAIL_CREATE);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Slog.v("soti-mdm-service", String.format("[%s][onDestroy]", getClass().getName()));
    }

    private class AccountChooserTask extends AsyncTask<BaseEmailAccountInfo, Integer, Boolean> {

        /**
         * Ignores its argument and builds the intent from the activity's own field: the selected
         * account is the address and type, only that account type is offered, no prompt is forced,
         * and the authentication bundle is passed as the options for adding an account. Always
         * returns true.
         */
        protected Boolean chooseAccount(BaseEmailAccountInfo... info) {
            EmailSetupActivity.this.startActivityForResult(
                    AccountManager.newChooseAccountIntent(
                            new Account(EmailSetupActivity.this.emailAccountInfo.emailAddress, EmailSetupActivity.this.emailAccountInfo.accountType),
                            null,
                            new String[]{EmailSetupActivity.this.emailAccountInfo.accountType},
                            false,
                            null,
                            null,
                            null,
                            EmailSetupActivity.createAuthenticationBundle(EmailSetupActivity.this.emailAccountInfo)),
                    EmailSetupActivity.ACCOUNT_CODE);

            return true;
        }

        @Override
        protected Boolean doInBackground(BaseEmailAccountInfo... params) {
            return chooseAccount(params);
        }
    }
}
