package app.zalrebex.bean;

public class CustomerMessage {
	private Head head;
	private CustomerBody body;

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public CustomerBody getBody() {
		return body;
	}

	public void setBody(CustomerBody body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "RspMessage [head=" + head + ", body=" + body + "]";
	}

	/**
	 * Stores newBody2 as the body field; head and body are kept as passed, null included.
	 */
	public CustomerMessage(Head head, CustomerBody  newBody2) {
		this.head = head;
		this.body = newBody2;
	}

}
