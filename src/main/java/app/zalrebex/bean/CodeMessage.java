/*
 * Holds one reply as a Head plus a CodeBody; the constructor and setters store both references as
 * given, null included, and toString joins both.
 */
package app.zalrebex.bean;

public class CodeMessage {
	private Head head;
	private CodeBody body;

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public CodeBody getBody() {
		return body;
	}

	public void setBody(CodeBody body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "RspMessage [head=" + head + ", body=" + body + "]";
	}

	public CodeMessage(Head head, CodeBody body) {
		this.head = head;
		this.body = body;
	}

}
