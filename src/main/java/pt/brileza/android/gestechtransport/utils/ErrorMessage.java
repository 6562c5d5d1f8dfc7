/*
 * Immutable result holder: the constructor sets the type, code and message once and only getters
 * follow, so one outcome can be handed unchanged to callbacks such as onCheckDevice and
 * onCheckToken.
 */
package pt.brileza.android.gestechtransport.utils;

/**
 * The outcome of a task: its type (2 success, 1 failure), the error code and the message that the
 * server or the task gave.
 */
public class ErrorMessage {
	private int type;
	private int errorCode;
	private String message;

	public ErrorMessage(int type, int errorCode, String message) {
		this.type = type;
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
