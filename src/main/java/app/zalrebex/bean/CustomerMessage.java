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
	 * Pairs a Head with a CustomerBody; both are stored as given, null included.
	 */
	public CustomerMessage(Head head, CustomerBody  body) {
		this.head = head;
		this.body = body;
	}

}
