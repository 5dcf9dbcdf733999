/*
 * Carries five login reply values as Strings, balances included, so any arithmetic on cashBalance
 * or pointBalance needs parsing first.
 */
package app.zalrebex.bean;

public class LoginBody {
	private String  address;
	private String  cusName;
	private String  cashBalance;
	private String  cardNo;
	private String  pointBalance;

	public String getaddress() {
		return address;
	}
	public void setaddress(String  newaddress) {
		this.address=newaddress;
	}
	public String getcusName() {
		return cusName;
	}
	public void setcusName(String newcusName) {
		this.cusName=newcusName;
	}

	public String getcashBalance() {
		return cashBalance;
	}
	public void setcashBalance(String newcashBalance) {
		this.cashBalance=newcashBalance;
	}
	public String getpointBalance() {
		return pointBalance;
	}
	public void setpointBalance(String newpointBalance) {
		this.pointBalance=newpointBalance;
	}
	public String getcardNo() {
		return cardNo;
	}
	public void setcardNo(String newcardNo) {
		this.cardNo=newcardNo;
	}
	/**
	 * Arguments come in the order address, cusName, cashBalance, cardNo, pointBalance, with cardNo
	 * before pointBalance although its accessors are declared last, so positional calls must
	 * follow this list.
	 */
	public  LoginBody(  String  address,String  cusName,String  cashBalance,String  cardNo,String  pointBalance){
		this.address=address;
		this.cusName=cusName;
		this.cashBalance=cashBalance;
		this.cardNo=cardNo;
		this.pointBalance=pointBalance;
	}
}
