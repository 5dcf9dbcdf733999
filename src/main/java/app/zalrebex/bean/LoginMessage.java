/*
 * Pairs a Head with a LoginBody as one reply; the constructor and setters keep both references as
 * given, and toString joins them.
 */
package app.zalrebex.bean;

public class LoginMessage {
	private Head head;
	private LoginBody body;

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public LoginBody getBody() {
		return body;
	}

	public void setBody(LoginBody body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "RspMessage [head=" + head + ", body=" + body + "]";
	}

	public LoginMessage(Head head, LoginBody body) {
		this.head = head;
		this.body = body;
	}

}
