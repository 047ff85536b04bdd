package net.quaritor.mobicontrol.enterprise.email;

import android.os.Bundle;

import com.android.emailcommon.mail.MessagingException;

/**
 * Validates an account against its server and syncs its folders, with the result code in the bundle.
 */
interface EmailSyncService {
    void validateAccount(Bundle result) throws MessagingException;

    Bundle startFolderSync() throws MessagingException;
}
