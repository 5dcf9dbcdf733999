/*
 * Models an order reply as nested holders: Order keeps a Head and an OrderBody, the body wraps an
 * OrderHeads, that holds a list of OrderHead entries, and each entry carries contact data plus its
 * own list of OrderDetail lines. Every leaf value, counts, prices and dates included, is a String.
 * Lists are stored by reference, so changes the caller makes after construction show through the
 * getters.
 */
package app.zalrebex.bean;

import java.util.List;

public class Order {

	private Head head;

	private OrderBody body;

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public OrderBody getBody() {
		return body;
	}

	public void setBody(OrderBody body) {
		this.body = body;
	}

	public Order(Head head, OrderBody body) {
		super();
		this.head = head;
		this.body = body;
	}


	/**
	 * Its accessors are named getHead and setHead although they read and write the OrderHeads
	 * wrapper.
	 */
	public static class OrderBody {

		private OrderHeads  orderHeads;

		public OrderHeads getHead() {
			return orderHeads;
		}

		public void setHead(OrderHeads  orderHeads) {
			this.orderHeads = orderHeads;
		}

		public OrderBody(OrderHeads  orderHeads) {
			super();
			this.orderHeads= orderHeads;
		}

	}
	/**
	 * getHead returns the stored list itself, which is null if null was passed in.
	 */
	public static class OrderHeads {

		private List<OrderHead> orderHead;

		public List<OrderHead>  getHead() {
			return orderHead;
		}

		public void setHead(List<OrderHead>  orderHead) {
			this.orderHead = orderHead;
		}

		public OrderHeads(List<OrderHead>  orderHead) {
			super();
			this.orderHead= orderHead;
		}

	}
	public static class OrderHead {
		/**
		 * orderNum : 订单号
		 *  OrderDetail {
		 *          "proId":商品编号
		 *         ,"proCount":商品数量
		 *         ,"proName":商品显示名
		 *         ,"proType":商品种类
		 *         ,"salePrice":商品售价
		 */

		private String orderNum;
		private String addDate;
		private String linkAddr;
		/**
		 * Upper-case field name; setLinkTel writes it without this because the parameter differs
		 * in case.
		 */
		private String LinkTel;
		private List<OrderDetail> orderDetails;

		public String getOrderNum() {
			return orderNum;
		}

		public void setOrderNum(String orderNum) {
			this.orderNum = orderNum;
		}

		public String getAddDate() {
			return addDate;
		}

		public void setAddDate(String addDate) {
			this.addDate = addDate;
		}

		public String getLinkAddr() {
			return linkAddr;
		}

		public void setLinkAddr(String linkAddr) {
			this.linkAddr = linkAddr;
		}

		public List<OrderDetail> getOrderDetails() {
			return orderDetails;
		}

		public void setOrderDetails(List<OrderDetail> orderDetails) {
			this.orderDetails = orderDetails;
		}

		public String getLinkTel() {
			return LinkTel;
		}

		public void setLinkTel(String linkTel) {
			LinkTel = linkTel;
		}

		/**
		 * Argument order is linkAddr, LinkTel, orderNum, addDate, details, not field order; the
		 * parameter LinkTel shadows the field here, so this.LinkTel is needed.
		 */
		public OrderHead(String linkAddr, String LinkTel, String orderNum, String addDate, List<OrderDetail> orderDetails) {
			this.orderNum=orderNum;
			this.addDate=addDate;
			this.linkAddr=linkAddr;
			this.LinkTel=LinkTel;
			this.orderDetails=orderDetails;
		}
	}
	/**
	 * One product line of an order; proCount and salePrice are Strings, so a line total needs both
	 * parsed first, e.g. "2" and "3.50" give 7.00.
	 */
	public static class OrderDetail {
		private String proId;
		private String proCount;
		private String proName;
		private String proType;
		private String salePrice;

		public String getProId() {
			return proId;
		}

		public void setProId(String proId) {
			this.proId = proId;
		}

		public String getProCount() {
			return proCount;
		}

		public void setProCount(String proCount) {
			this.proCount = proCount;
		}

		public String getProName() {
			return proName;
		}

		public void setProName(String proName) {
			this.proName = proName;
		}

		public String getProType() {
			return proType;
		}

		public void setProType(String proType) {
			this.proType = proType;
		}

		public String getSalePrice() {
			return salePrice;
		}

		public void setSalePrice(String salePrice) {
			this.salePrice = salePrice;
		}

		public OrderDetail(String proId, String proCount, String proName, String proType, String salePrice) {
			this.proId=proId;
			this.proCount=proCount;
			this.proName=proName;
			this.proType=proType;
			this.salePrice=salePrice;
		}
	}
}
