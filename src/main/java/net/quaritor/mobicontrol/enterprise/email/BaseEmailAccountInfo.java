/*
 * Holds the settings of one email account and carries them between components as a Parcelable. A
 * subclass calls the protected Parcel constructor first and then reads its own fields, and its
 * writeToParcel calls this class's version first, so the base fields always lead the parcel.
 * describeContents and the CREATOR are left to the subclass. The action strings name the account
 * create, modify and delete intents, and the extra keys are built from the create action.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseEmailAccountInfo implements Parcelable {
    public static final String ACTION_EMAIL_CREATE = "net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION";

    /**
     * Each extra key is the create action plus a suffix, so EXTRA_CONFIG_TYPE is the create action
     * string followed by ".type"; the three keys differ only in that suffix.
     */
    public static final String EXTRA_CONFIG_EMAIL = ACTION_EMAIL_CREATE + ".email";
    public static final String EXTRA_CONFIG_RESULT = ACTION_EMAIL_CREATE + ".result";
    public static final String EXTRA_CONFIG_TYPE = ACTION_EMAIL_CREATE + "." + "type";
    public static final String ACTION_EMAIL_MODIFY = "net.quaritor.mobicontrol.enterprise.EMAIL_MODIFY_ACTION";
    public static final String ACTION_EMAIL_DELETE = "net.quaritor.mobicontrol.enterprise.EMAIL_DELETE_ACTION";

    public String senderName;
    public String signature;
    public String password;
    public String displayName;
    public String emailAddress;
    public String accountType;
    public boolean isDefault;
    public boolean isAllowedAttachments;
    public boolean isAllowedHtml;
    public int vibrate;
    public int maxAttachmentSize;
    public int maxTextTruncationSize;
    public int syncInterval;
    public int syncLookback;

    public boolean isSyncContacts;
    public boolean isSyncCalendar;

    protected BaseEmailAccountInfo(final String senderName, final String signature, final String password, final String displayName,
                                   final String emailAddress, final String accountType, final boolean isDefault, final boolean isAllowedAttachments,
                                   final boolean isAllowedHtml, final int vibrate, final int maxAttachmentSize, final int maxTextTruncationSize, final int syncInterval,
                                   final int syncLookback, final boolean isSyncContacts, final boolean isSyncCalendar) {

        this.senderName = senderName;
        this.signature = signature;
        this.password = password;
        this.displayName = displayName;
        this.emailAddress = emailAddress;
        this.accountType = accountType;
        this.isDefault = isDefault;
        this.isAllowedAttachments = isAllowedAttachments;
        this.isAllowedHtml = isAllowedHtml;
        this.vibrate = vibrate;
        this.maxAttachmentSize = maxAttachmentSize;
        this.maxTextTruncationSize = maxTextTruncationSize;
        this.syncInterval = syncInterval;
        this.syncLookback = syncLookback;
        this.isSyncContacts = isSyncContacts;
        this.isSyncCalendar = isSyncCalendar;
    }

    /**
     * Leaves every field at its Java default (null, false or 0) for callers that fill the public
     * fields directly.
     */
    protected BaseEmailAccountInfo() {
        // default ctor
    }

    /**
     * Reads six strings, three flag bytes, five ints and two more flag bytes, in the same order
     * writeToParcel writes them; adding or reordering a field on one side only shifts every later
     * read and corrupts the subclass fields that follow.
     */
    protected BaseEmailAccountInfo(final Parcel in) {
        senderName = in.readString();
        signature = in.readString();
        password = in.readString();
        displayName = in.readString();
        emailAddress = in.readString();
        accountType = in.readString();
        // A flag is true only when its byte is 1; any other byte reads as false.
        isDefault = in.readByte() == 1;
        isAllowedAttachments = in.readByte() == 1;
        isAllowedHtml = in.readByte() == 1;
        vibrate = in.readInt();
        maxAttachmentSize = in.readInt();
        maxTextTruncationSize = in.readInt();
        syncInterval = in.readInt();
        syncLookback = in.readInt();
        isSyncContacts = in.readByte() == 1;
        isSyncCalendar = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Booleans go out as single bytes, 1 for true and 0 for false, matching the readByte() ==
        // 1 checks in the Parcel constructor.
        parcel.writeString(senderName);
        parcel.writeString(signature);
        parcel.writeString(password);
        parcel.writeString(displayName);
        parcel.writeString(emailAddress);
        parcel.writeString(accountType);
        parcel.writeByte((byte) (isDefault ? 1 : 0));
        parcel.writeByte((byte) (isAllowedAttachments ? 1 : 0));
        parcel.writeByte((byte) (isAllowedHtml ? 1 : 0));
        parcel.writeInt(vibrate);
        parcel.writeInt(maxAttachmentSize);
        parcel.writeInt(maxTextTruncationSize);
        parcel.writeInt(syncInterval);
        parcel.writeInt(syncLookback);
        parcel.writeByte((byte) (isSyncContacts ? 1 : 0));
        parcel.writeByte((byte) (isSyncCalendar ? 1 : 0));
    }

    @Override
    public String toString() {
        // Starts with ", " and ends with "}" but has no opening brace, so it reads correctly only
        // after a subclass prefixes its own "Name{" and fields; the password is always printed as
        // '*' rather than its value.
        return ", senderName='" + senderName + '\''
                + ", signature='" + signature + '\''
                + ", password='*'"
                + ", displayName='" + displayName + '\''
                + ", emailAddress='" + emailAddress + '\''
                + ", accountType='" + accountType + '\''
                + ", isDefault=" + isDefault
                + ", isAllowedAttachments=" + isAllowedAttachments
                + ", isAllowedHtml=" + isAllowedHtml
                + ", vibrate=" + vibrate
                + ", maxAttachmentSize=" + maxAttachmentSize
                + ", maxTextTruncationSize=" + maxTextTruncationSize
                + ", syncInterval=" + syncInterval
                + ", syncLookback=" + syncLookback
                + ", isSyncContacts=" + isSyncContacts
                + ", isSyncCalendar=" + isSyncCalendar
                + '}';
    }
}
