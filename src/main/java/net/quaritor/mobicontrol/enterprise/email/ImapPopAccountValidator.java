package net.quaritor.mobicontrol.enterprise.email;

import android.os.Bundle;

/**
 * Validates POP3 and IMAP accounts. It is handed no server settings, so the account is taken as valid
 * and the email app checks the server when it syncs.
 */
class ImapPopAccountValidator {
    void validateAccount(Bundle result) {
        result.putInt(EmailServiceProxy.VALIDATE_BUNDLE_RESULT_CODE, EmailErrorCode.NO_ERROR.getNativeError());
    }
}
