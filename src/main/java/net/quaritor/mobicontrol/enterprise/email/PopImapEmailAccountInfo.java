package net.quaritor.mobicontrol.enterprise.email;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds information about custom POP or IMAP account
 */
public class PopImapEmailAccountInfo extends BaseEmailAccountInfo {

	/**
	 * Creator for parceling
	 */
	public static final Parcelable.Creator<PopImapEmailAccountInfo> CREATOR = new Parcelable.Creator<PopImapEmailAccountInfo>() {
		// Delegates to the helpers below, which build from the parcel or allocate an empty array.
		@Override
		public PopImapEmailAccountInfo createFromParcel(Parcel in) {
			return createAccount(in);
		}

		@Override
		public PopImapEmailAccountInfo[] newArray(int size) {
			return createAccountArray(size);
		}

		public PopImapEmailAccountInfo createAccount(Parcel in) {
			return new PopImapEmailAccountInfo(in);
		}

		public PopImapEmailAccountInfo[] createAccountArray(int size) {
			return new PopImapEmailAccountInfo[size];
		}
	};
	/**
	 * Incoming server protocol
	 */
	public String	incomingProtocol;
	/**
	 * Incoming server hostname or IP address
	 */
	public String	incomingHost;
	/**
	 * Incoming server port
	 */
	public int		incomingPort;
	/**
	 * This flag indicates if Incoming server requires SSL connection
	 */
	public boolean	incomingUseSSL;

	/**
	 * Outgoing server protocol
	 */
	public String	outgoingProtocol;
	/**
	 * Outgoing server host name or IP address
	 */
	public String	outgoingHost;
	/**
	 * Outgoing server port number
	 */
	public int		outgoingPort;
	/**
	 * Outgoing connection should use SSL
	 */
	public boolean	outgoingUseSSL;
	/**
	 * This flag indicates whether outgoing connection requires authentication
	 */
	public boolean	outgoingRequireLogin;
	/**
	 * User login name for authentication on Outgoing server
	 */
	public String	outgoingUserLogin;
	/**
	 * User login password for authentication on Outgoing server
	 */
	public String	outgoingUserPassword;

	/**
	 * Leaves all fields null, 0 or false.
	 */
	public PopImapEmailAccountInfo() {
	}

	/**
	 * Unpacking constructor
	 */
	public PopImapEmailAccountInfo(Parcel in) {
		// Reads must follow writeToParcel exactly: base fields first, then incoming, then
		// outgoing.
		super(in);

		// Incoming server
		incomingProtocol = in.readString();
		incomingHost = in.readString();
		incomingPort = in.readInt();
		// Booleans travel as one byte; any value other than 1 reads as false.
		incomingUseSSL = (in.readByte() == 1);

		// Outgoing server
		outgoingProtocol = in.readString();
		outgoingHost = in.readString();
		outgoingPort = in.readInt();
		outgoingUseSSL = (in.readByte() == 1);
		outgoingRequireLogin = (in.readByte() == 1);
		outgoingUserLogin = in.readString();
		outgoingUserPassword = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are parceled.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base class writes first so that the unpacking constructor's super call reads its
		// part back in the same order. Any field added here needs a matching read at the same
		// position.
		super.writeToParcel(dest, flags);

		// Incoming server
		dest.writeString(incomingProtocol);
		dest.writeString(incomingHost);
		dest.writeInt(incomingPort);
		dest.writeByte((byte) (incomingUseSSL ? 1 : 0));

		// Outgoing server
		dest.writeString(outgoingProtocol);
		dest.writeString(outgoingHost);
		dest.writeInt(outgoingPort);
		dest.writeByte((byte) (outgoingUseSSL ? 1 : 0));
		dest.writeByte((byte) (outgoingRequireLogin ? 1 : 0));
		dest.writeString(outgoingUserLogin);
		dest.writeString(outgoingUserPassword);
	}

	@Override
	public String toString() {
		return "PopImapEmailAccountInfo{"
				+ "incomingProtocol='" + incomingProtocol + '\''
				+ ", incomingHost='" + incomingHost + '\''
				+ ", incomingPort=" + incomingPort
				+ ", incomingUseSSL=" + incomingUseSSL
				+ ", outgoingProtocol='" + outgoingProtocol + '\''
				+ ", outgoingHost='" + outgoingHost + '\''
				+ ", outgoingPort=" + outgoingPort
				+ ", outgoingUseSSL=" + outgoingUseSSL
				+ ", outgoingRequireLogin=" + outgoingRequireLogin
				+ ", outgoingUserLogin='" + outgoingUserLogin + '\''
				+ ", outgoingUserPassword='" + outgoingUserPassword + '\''
				+ super.toString();
	}
}
