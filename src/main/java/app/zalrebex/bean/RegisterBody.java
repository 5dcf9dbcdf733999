/*
 * Holds one int value read through getisSuccess, set by constructor or setter and printed by
 * toString as suc.
 */
package app.zalrebex.bean;

public class RegisterBody {
    private int isSuccess;

    public int getisSuccess() {
        return isSuccess;
    }
    public void setisSuccess(int  sucess) {
        this.isSuccess=sucess;
    }
    public RegisterBody(int  isSuccess){
        this.isSuccess=isSuccess;
    }
    @Override
    public String toString() {
        return "Body [suc=" + isSuccess + "]";
    }
}
