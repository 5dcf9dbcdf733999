/*
 * Pairs a Head with a RegisterBody as one reply; the constructor and setters keep both references
 * as given, and toString joins them.
 */
package app.zalrebex.bean;

public class RegisterMessage {
	private Head head;
	private RegisterBody body;

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public RegisterBody getBody() {
		return body;
	}

	public void setBody(RegisterBody body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "RspMessage [head=" + head + ", body=" + body + "]";
	}

	public RegisterMessage(Head head, RegisterBody body) {
		this.head = head;
		this.body = body;
	}

}
