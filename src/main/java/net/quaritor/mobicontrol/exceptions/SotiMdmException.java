package net.quaritor.mobicontrol.exceptions;

/**
 * Checked exception for MDM failures. The cause constructors let it wrap another throwable and
 * keep that throwable as the cause.
 */
public class SotiMdmException extends Exception {

    /**
     * Keep this value fixed. Changing it makes Java serialization reject streams written with the
     * old value, throwing InvalidClassException.
     */
    private static final long serialVersionUID = -2186663769224509017L;

    /**
     * Constructs a new SotiMdmException with {@code null} as its detail message.
     */
    public SotiMdmException() {
        super();
    }

    /**
     * Constructs a new SotiMdmException with the specified detail message.
     * 
     * @param message message.
     */
    public SotiMdmException(final String message) {
        super(message);
    }

    /**
     * Constructs a new SotiMdmException with the specified cause and a detail message of <tt>(cause==null ? null : cause.toString())</tt> (which typically
     * contains the class and detail message of <tt>cause</tt>). This constructor is useful for SotiMdmExceptions that are little more than wrappers for other
     * throwables.
     * 
     * @param cause cause.
     */
    public SotiMdmException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new SotiMdmException with the specified detail message and cause.
     * <p>
     * Note that the detail message associated with <code>cause</code> is <i>not</i> automatically incorporated into this SotiMdmException's detail message.
     * 
     * @param message message.
     * @param cause cause.
     */
    public SotiMdmException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
