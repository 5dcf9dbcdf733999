/*
 * Carries the return code and message of a response head; only the message has a getter, and
 * Music_lssue_Fragment shows it when a song request fails.
 */
package app.zalrebex.bean;

public class Head {
	private String returnCode;
	private String returnMessage;

	public String getReturnMessage() {
		return returnMessage;
	}

	public Head(String returnCode, String returnMessage) {
		this.returnCode = returnCode;
		this.returnMessage = returnMessage;
	}
}
