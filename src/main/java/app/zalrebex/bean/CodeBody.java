/*
 * Holds one verification code string, set in the constructor and read through getVerCode.
 */
package app.zalrebex.bean;

public class CodeBody {
	private String verCode;

	public String getVerCode() {
		return verCode;
	}

	public CodeBody(String verCode) {
		this.verCode = verCode;
	}
}
