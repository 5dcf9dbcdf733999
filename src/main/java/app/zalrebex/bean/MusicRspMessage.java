/*
 * Pairs a Head with a MusicBody as one reply; unlike the other message holders here, the
 * constructor takes the body first and the head second.
 */
package app.zalrebex.bean;

public class MusicRspMessage {
	private Head head;
	private MusicBody body;

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public MusicBody getBody() {
		return body;
	}

	public void setBody(MusicBody body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "RspMessage [head=" + head + ", body=" + body + "]";
	}

	public MusicRspMessage(MusicBody body, Head head) {
		this.head = head;
		this.body = body;
	}

}
