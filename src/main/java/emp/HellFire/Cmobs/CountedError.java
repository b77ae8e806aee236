package emp.HellFire.Cmobs;

/**
 * An error identified by a numeric code, e.g. 370 for an unknown mob type or 491 for a reached
 * spawn limit.
 */
public class CountedError extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	/**
	 * Built only through createWithId; the message reads e.g. "Error Code: 491".
	 */
	private CountedError(int errorCode) {
		super("Error Code: " + errorCode);
		this.errorCode = errorCode;
	}

	public static CountedError createWithId(int id) {
		return new CountedError(id);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
