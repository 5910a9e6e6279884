package unnamed;

/**
 * Exception carrying an error code and optional detail.
 */
public final class AppException extends Exception
{
	private int errorCode;

	private Object detail;

	/**
	 * Creates an exception for an error code.
	 * 
	 * @param errorCode
	 *            The cause of this Exception
	 * @param detail
	 *            Detailed information to assist debugging
	 */
	public AppException(int errorCode, Object detail)
	{
		this.errorCode = errorCode;
		this.detail = detail;
	}

	/** Returns the errorCode provided by the throwing class */
	public final int getErrorCode()
	{
		return this.errorCode;
	}

	/** Returns the throwers debug information */
	public final Object getDetail()
	{
		return this.detail;
	}

	/**
	 * Generates a textual representation of the exception, appending the
	 * captured detail onto the error code.
	 * 
	 * @return String representation of this Exception
	 */
	public final String toString()
	{
		// Code 3003 shows the detail alone
		if (this.errorCode == 3003)
		{
			return String.valueOf(detail);
		}

		// Apart from code 3003, the text is "ISL" plus the number. For example, code 1201 with
		// detail "x" gives "ISL1201", a newline, then "- x".
		StringBuffer message = new StringBuffer("ISL" + errorCode);
		if (detail != null)
		{
			String detailStr = "\n- " + detail;
			if (detail instanceof Throwable)
				detailStr = "\n- (Cause: " + detail + ")";

			message.append(detailStr);
		}

		return message.toString();
	}

	/**
	 * Returns the message applicable for the error code, followed by the
	 * detail if there is one.
	 * 
	 * @return error message for the given exception
	 */
	public final String getMessage()
	{
		StringBuffer message = new StringBuffer();
		String mes = null;

		// Falls back to the category entry, so 1201 is retried as 12. If neither exists, the
		// string concatenation appends "null ".
		if ((mes = ErrorMessages.describe(errorCode)) == null)
		{
			mes = ErrorMessages.describe(errorCode / 100);
		}
		message.append(mes + " ");
		// A Throwable detail contributes only its own message, and nothing at all when that
		// message is null.
		if (detail instanceof Throwable)
		{
			String str = ((Throwable) detail).getMessage();

			if (str != null)
			{
				message.append("\n- " + str);
			}
		}
		else if (detail != null)
		{
			message.append("\n- " + detail.toString());
		}

		return message.toString();
	}

	public static AppException wrap(int errorCode, Throwable e)
	{
		// An AppException is returned as is and keeps its own code. Any other throwable is printed
		// and then wrapped under errorCode.
		if (e instanceof AppException)
		{
			return (AppException) e;
		}

		e.printStackTrace();

		return new AppException(errorCode, e);
	}
}
