/*
 * Wraps one int value read through getisSuccess; the constructor and setter store it unchanged,
 * and toString prints it as suc.
 */
package app.zalrebex.bean;

public class CustomerBody {
    private  int  issuc;

    public int getisSuccess() {
        return issuc;
    }
    public void setisSuccess(int  isSuccess) {
        this.issuc=isSuccess;
    }
    public  CustomerBody(  int  isSuccess){
            this.issuc=isSuccess;
    }
    @Override
    public String toString() {
        return "Body [suc=" + issuc + "]";
    }
}
