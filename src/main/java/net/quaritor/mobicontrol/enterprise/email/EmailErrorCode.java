/*
 * Maps the integer error codes of the email service to named constants with a description. A
 * static map built once at class load from values() lets fromInt turn a raw code into its
 * constant, and getNativeError goes the other way.
 */
package net.quaritor.mobicontrol.enterprise.email;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Email service error codes.
 */
public enum EmailErrorCode {
    /**
     * NO_ERROR uses -1, so 0 means an unspecified failure rather than success.
     */
    NO_ERROR(-1, "Success"),

    UNSPECIFIED_EXCEPTION(0, "Unknown Error"),

    IOERROR(1, "Connection or I/O errors"),

    TLS_REQUIRED(2, "The configuration requested TLS but the server did not support it"),

    AUTH_REQUIRED(3, "Authentication is required but the server did not support it"),

    GENERAL_SECURITY(4, "General security failures"),

    AUTHENTICATION_FAILED(5, "Authentication failed"),

    DUPLICATE_ACCOUNT(6, "Attempt to create duplicate account"),

    SECURITY_POLICIES_REQUIRED(7, "Required security policies reported - advisory only"),

    SECURITY_POLICIES_UNSUPPORTED(8, "Required security policies not supported"),

    PROTOCOL_VERSION_UNSUPPORTED(9, "The protocol (or protocol version) isn't supported"),

    CERTIFICATE_VALIDATION_ERROR(10, "The server's SSL certificate couldn't be validated"),

    AUTODISCOVER_AUTHENTICATION_FAILED(11, "Authentication failed during autodiscover"),

    AUTODISCOVER_AUTHENTICATION_RESULT(12, "Autodiscover completed with a result (non-error)"),

    AUTHENTICATION_FAILED_OR_SERVER_ERROR(13, "Ambiguous failure; server error or bad credentials"),

    ACCESS_DENIED(14, "The server refused access"),

    ATTACHMENT_NOT_FOUND(15, "Attachment not found"),

    CLIENT_CERTIFICATE_REQUIRED(16, "A client SSL certificate is required for connections to the server"),

    CLIENT_CERTIFICATE_ERROR(17, "The client SSL certificate specified is invalid"),

    // mailbox errors
    FOLDER_SYNC_ERROR(18, "Mailbox folder sync error");

    /**
     * Keyed by nativeError; every constant has a distinct code, so no entry overwrites another
     * when the static block fills it.
     */
    private static final Map<Integer, EmailErrorCode> ERROR_CODE_MAP = new ConcurrentHashMap<Integer, EmailErrorCode>();

    static {
        // Runs after all constants exist, since enum constants are created before later static
        // initializers.
        for (EmailErrorCode errorCode : EmailErrorCode.values()) {
            ERROR_CODE_MAP.put(errorCode.getNativeError(), errorCode);
        }
    }

    private final int nativeError;
    private final String description;

    EmailErrorCode(final int nativeError, final String description) {
        this.nativeError = nativeError;
        this.description = description;
    }

    /**
     * Returns null for any code with no constant, such as 19 or -2, so callers must handle a null
     * result.
     */
    public static EmailErrorCode fromInt(int errorCode) {
        return ERROR_CODE_MAP.get(errorCode);
    }

    public int getNativeError() {
        return nativeError;
    }

    public String getDescription() {
        return description;
    }
}
