/*
 * Mirrors an email-provider Account as a row in the legacy Gmail provider's account table,
 * together with its receiving and sending host auths and their credentials. initAccount must run
 * before the constructor or restore, since both copy the static CONTENT_URI into mBaseUri, and
 * LegacyGmailHostAuth.initHostAuth must run before the constructor, which builds both host auths.
 * save inserts the credentials, host auths and account in one applyBatch call against the Gmail
 * authority, linking the rows through back-references, then writes the new ids into this object
 * and its host auths. restore and toContentValues map the same fifteen columns, restore by fixed
 * cursor position.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;

/**
 * Gmail Legacy Account.
 */
public class LegacyGmailAccount extends EmailContent {

	public static final String TABLE_NAME = "Account";
	private static final String AUTHORITY = "com.google.android.gm.email.provider";
	/**
	 * The Gmail provider's table; it hides EmailContent's, which stays the email provider's.
	 */
	public static Uri CONTENT_URI;

	public String mDisplayName;
	public String mEmailAddress;
	public String mSyncKey;
	public int mSyncLookback;
	public int mSyncInterval;
	public long mHostAuthKeyRecv;
	public long mHostAuthKeySend;
	public int mFlags;
	public String mSenderName;
	private String mRingtoneUri;
	public String mProtocolVersion;
	public String mSecuritySyncKey;
	public String mSignature;
	public long mPolicyKey;
	public long mPingDuration;

	// Host auths that are saved together with the account
	public transient LegacyGmailHostAuth mHostAuthRecv;
	public transient LegacyGmailHostAuth mHostAuthSend;

	/**
	 * Both emailAccount.mHostAuthRecv and mHostAuthSend are passed to LegacyGmailHostAuth, which
	 * reads their fields, so both must be non-null; mId is not copied.
	 */
	public LegacyGmailAccount(Account emailAccount) {
		super();
		mBaseUri = CONTENT_URI;
		mDisplayName = emailAccount.mDisplayName;
		mEmailAddress = emailAccount.mEmailAddress;
		mSyncKey = emailAccount.mSyncKey;
		mSyncLookback = emailAccount.mSyncLookback;
		mSyncInterval = emailAccount.mSyncInterval;
		mHostAuthKeyRecv = emailAccount.mHostAuthKeyRecv;
		mHostAuthKeySend = emailAccount.mHostAuthKeySend;
		// A fixed flags value replaces the source account's flags rather than copying them.
		mFlags = 2816;
		mSenderName = emailAccount.mSenderName;
		// The ringtone is not copied; it is set to the device's default notification sound URI.
		mRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
		mProtocolVersion = emailAccount.mProtocolVersion;
		mSecuritySyncKey = emailAccount.mSecuritySyncKey;
		mSignature = emailAccount.mSignature;
		mPolicyKey = emailAccount.mPolicyKey;
		mPingDuration = emailAccount.mPingDuration;

		mHostAuthRecv = new LegacyGmailHostAuth(emailAccount.mHostAuthRecv);
		mHostAuthSend = new LegacyGmailHostAuth(emailAccount.mHostAuthSend);
	}

	public static void initAccount() {
		CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/account");
	}

	/**
	 * Reads the second path segment as the row id, so a path of account/42 yields 42; a URI
	 * without that segment throws IndexOutOfBoundsException and a non-numeric one throws
	 * NumberFormatException.
	 */
	private static long parseIdFromUri(Uri uri) {
		String idString = uri.getPathSegments().get(1);
		return Long.parseLong(idString);
	}

	@Override
	public ContentValues toContentValues() {
		// The id is not put here, since the provider assigns it on insert; the keys must match the
		// column names of the Gmail provider's account table.
		ContentValues values = new ContentValues();
		values.put("displayName", mDisplayName);
		values.put("emailAddress", mEmailAddress);
		values.put("syncKey", mSyncKey);
		values.put("syncLookback", mSyncLookback);
		values.put("syncInterval", mSyncInterval);
		values.put("hostAuthKeyRecv", mHostAuthKeyRecv);
		values.put("hostAuthKeySend", mHostAuthKeySend);
		values.put("flags", mFlags);
		values.put("senderName", mSenderName);
		values.put("ringtoneUri", mRingtoneUri);
		values.put("protocolVersion", mProtocolVersion);
		values.put("securitySyncKey", mSecuritySyncKey);
		values.put("signature", mSignature);
		values.put("policyKey", mPolicyKey);
		values.put("pingDuration", mPingDuration);

		return values;
	}

	@Override
	public void restore(Cursor cursor) {
		// Columns are read by position, so the cursor's projection must list the id and then the
		// fifteen fields in exactly this order; only the host auth keys are loaded, not the host
		// auth objects.
		mId = cursor.getLong(0);
		mBaseUri = CONTENT_URI;
		mDisplayName = cursor.getString(1);
		mEmailAddress = cursor.getString(2);
		mSyncKey = cursor.getString(3);
		mSyncLookback = cursor.getInt(4);
		mSyncInterval = cursor.getInt(5);
		mHostAuthKeyRecv = cursor.getLong(6);
		mHostAuthKeySend = cursor.getLong(7);
		mFlags = cursor.getInt(8);
		mSenderName = cursor.getString(9);
		mRingtoneUri = cursor.getString(10);
		mProtocolVersion = cursor.getString(11);
		mSecuritySyncKey = cursor.getString(12);
		mSignature = cursor.getString(13);
		mPolicyKey = cursor.getLong(14);
		mPingDuration = cursor.getLong(15);
	}

	@Override
	public String toString() {
		// With a receiving protocol of gLegacyImap and all three names set this yields
		// [gLegacyImap:Name:addr:Sender]; with every name null and no host auth it yields [::].
		StringBuilder sb = new StringBuilder("[");
		if ((mHostAuthRecv != null) && (mHostAuthRecv.mProtocol != null)) {
			sb.append(mHostAuthRecv.mProtocol);
			sb.append(':');
		}
		if (mDisplayName != null) {
			sb.append(mDisplayName);
		}
		sb.append(':');
		if (mEmailAddress != null) {
			sb.append(mEmailAddress);
		}
		sb.append(':');
		if (mSenderName != null) {
			sb.append(mSenderName);
		}
		sb.append(']');
		return sb.toString();
	}

	@Override
	protected Uri getContentNotificationUri() {
		return CONTENT_URI;
	}

	@Override
	public Uri save(Context context) {
		Uri u = null;
		// An already saved account is never updated here; calling save on it throws.
		if (isSaved()) {
			throw new UnsupportedOperationException();
		} else if ((mHostAuthRecv == null) && (mHostAuthSend == null)) {
			// Without host auths there is nothing to link, so the base class inserts the single
			// account row.
			return super.save(context);
		} else {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			int backRefRecv = -1;
			int backRefSend = -1;
			int backRefRecvCred = -1;
			// accountIndexOp counts the operations added so far, so each index taken from it is
			// that insert's position in ops and in the results array; after both host auths it
			// equals the account insert's position.
			int accountIndexOp = 0;
			if (mHostAuthRecv != null) {
				if (mHostAuthRecv.mCredential != null) {
					backRefRecvCred = accountIndexOp++;
					ops.add(ContentProviderOperation.newInsert(mHostAuthRecv.mCredential.mBaseUri)
							.withValues(mHostAuthRecv.mCredential.toContentValues()).build());
				}
				backRefRecv = accountIndexOp++;
				ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(mHostAuthRecv.mBaseUri);
				b.withValues(mHostAuthRecv.toContentValues());
				if (backRefRecvCred >= 0) {
					ContentValues cv = new ContentValues();
					// The back-reference replaces credentialKey with the id of the row inserted by
					// the operation at that index in the same batch.
					cv.put("credentialKey", backRefRecvCred);
					b.withValueBackReferences(cv);
				}
				ops.add(b.build());
			}
			if (mHostAuthSend != null) {
				// An equal credential is shared with the receiving host auth
				int backRefSendCred = backRefRecvCred;
				if (mHostAuthSend.mCredential != null) {
					// A separate credential row is inserted only when there is no receiving
					// credential or the two credentials are not equal.
					if ((mHostAuthRecv == null) || (mHostAuthRecv.mCredential == null)
							|| !mHostAuthRecv.mCredential.equals(mHostAuthSend.mCredential)) {
						backRefSendCred = accountIndexOp++;
						ops.add(ContentProviderOperation.newInsert(mHostAuthSend.mCredential.mBaseUri)
								.withValues(mHostAuthSend.mCredential.toContentValues()).build());
					}
				} else {
					// A sending host auth without a credential gets no credentialKey
					// back-reference, even when the receiving one has a credential.
					backRefSendCred = -1;
				}
				backRefSend = accountIndexOp++;
				ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(mHostAuthSend.mBaseUri);
				b.withValues(mHostAuthSend.toContentValues());
				if (backRefSendCred >= 0) {
					ContentValues cv = new ContentValues();
					cv.put("credentialKey", backRefSendCred);
					b.withValueBackReferences(cv);
				}
				ops.add(b.build());
			}
			ContentValues cv = null;
			// Example with both host auths sharing one equal credential: ops are 0 credential, 1
			// receiving host auth, 2 sending host auth, 3 account, so hostAuthKeyRecv takes the id
			// of result 1 and hostAuthKeySend the id of result 2.
			if ((backRefRecv >= 0) || (backRefSend >= 0)) {
				cv = new ContentValues();
				if (backRefRecv >= 0) {
					cv.put("hostAuthKeyRecv", backRefRecv);
				}
				if (backRefSend >= 0) {
					cv.put("hostAuthKeySend", backRefSend);
				}
			}
			ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(mBaseUri);
			b.withValues(toContentValues());
			if (cv != null) {
				b.withValueBackReferences(cv);
			}
			ops.add(b.build());
			try {
				// All operations target the Gmail authority, so they run as one batch whose
				// back-references resolve within it; results holds one entry per operation in the
				// same order.
				ContentProviderResult[] results = context.getContentResolver().applyBatch(AUTHORITY, ops);

				if (backRefRecv >= 0) {
					// Ids are copied into the key fields and the host auth objects only after the
					// whole batch succeeds.
					this.mHostAuthKeyRecv = LegacyGmailAccount.parseIdFromUri(results[backRefRecv].uri);
					mHostAuthRecv.mId = mHostAuthKeyRecv;
				}
				if (backRefSend >= 0) {
					this.mHostAuthKeySend = LegacyGmailAccount.parseIdFromUri(results[backRefSend].uri);
					mHostAuthSend.mId = mHostAuthKeySend;
				}

				// The account insert was added last, at index accountIndexOp.
				u = results[accountIndexOp].uri;
				mId = LegacyGmailAccount.parseIdFromUri(u);
			} catch (RemoteException e) {
				// The account stays unsaved and null is returned
			} catch (OperationApplicationException e) {
				// The account stays unsaved and null is returned
			}
		}
		// On batch failure this is null, and mId and the host auth keys keep their earlier values.
		return u;
	}
}
