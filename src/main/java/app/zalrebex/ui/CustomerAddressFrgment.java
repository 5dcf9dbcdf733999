/*
 * Edits the saved address. The field starts with the "address" value from SPUtils, and submitting
 * sends the new text together with the stored "mobilephone" to UserServiceHelper.getCustomer on a
 * worker thread. getJSON turns the reply into Head, CustomerBody and CustomerMessage objects. The
 * main-thread handler then checks the body's issuc value and, on success, saves the address and
 * pops the back stack. The back arrow pops without sending anything.
 */
package app.zalrebex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.bean.CustomerBody;
import app.zalrebex.bean.CustomerMessage;
import app.zalrebex.bean.Head;
import app.zalrebex.ui.fragment.BackHandledFragment;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.SPUtils;
import app.zalrebex.util.UserServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddressFrgment extends BackHandledFragment implements View.OnClickListener {
    private EditText alter_address;
    private ImageView submit_address,alter_address_back;

    Head newHead = null;
    CustomerMessage customerMessage = null;
    CustomerBody customerBody = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.alter_address_, null);
        initView(view);
        String addr = (String) SPUtils.get(getActivity(), "address", "");
        alter_address.setText(addr);
        // With select-all on focus, typing replaces the prefilled address instead of adding to it.
        alter_address.setSelectAllOnFocus(true);
        setLister();
        return view;
    }

    private void initView(View view) {
        alter_address = (EditText) view.findViewById(R.id.alter_address);
        submit_address = (ImageView) view.findViewById(R.id.submit_address);
        alter_address_back= (ImageView) view.findViewById(R.id.alter_address_back);
    }

    private void setLister() {
        submit_address.setOnClickListener(this);
        alter_address_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alter_address_back:
                getFragmentManager().popBackStack();
                break;

            case R.id.submit_address:
                initData();

                break;
            default:
                break;
        }

    }

    @Override
    public boolean onBackPressed() {
        // Returning false always leaves Back to CustomerActivity.onBackPressed, which pops this
        // fragment off the back stack.
        return false;
    }
    private void initData() {
        new Thread() {
            // Read here on the main thread: once Back detaches the fragment, getActivity() is null.
            final String mob = SPUtil.getInstance(getActivity()).getString("mobilephone", "");
            public void run() {
                // what keeps the Message default of 0 unless getJSON returns, so any exception
                // reaches the handler's failure branch.
                Message msg = new Message();
                try {
                    String address = alter_address.getText().toString();
                    // The address goes in the second argument and the mobile number in the last;
                    // the other two are empty strings.
                    String product = UserServiceHelper.getCustomer(
                            this.getClass().getClassLoader()
                                    .getResourceAsStream("customer.xml"), "", address, "",mob);
                    getJSON(product);
                    msg.what = 1;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Created on the main thread along with the fragment, so handleMessage runs there and may show
     * toasts and change fragments.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Once Back has detached this fragment there is no screen to update.
            if (!isAdded()) {
                return;
            }
            if (msg.what == 1) {
                // getJSON has set customerBody before what became 1. Only issuc 0 counts as success and
                // updates the stored address; any other value shows the failure toast.
                if (customerBody.getisSuccess() == 0) {
                    // The stored address changes only after the reply reports success, so a failed
                    // submit keeps the old value for the next time this screen opens.
                    SPUtils.revise(getActivity(), "address", alter_address.getText().toString());
                    Toast.makeText(getActivity(), "更改成功", Toast.LENGTH_SHORT)
                            .show();
                    getFragmentManager().popBackStack();

                } else {
                    Toast.makeText(getActivity(), "更改失败", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getActivity(), "更改失败", Toast.LENGTH_SHORT).show();

            }


        }
    };

    /**
     * Fills newHead, customerBody and customerMessage from the response. Throws if any key is missing,
     * and returns the input text unchanged.
     */
    private String getJSON(String response) throws JSONException {
        JSONObject jo = new JSONObject(response);
        JSONObject rspMessage = jo.getJSONObject("RspMessage");
        JSONObject head = rspMessage.getJSONObject("Head");
        String returnCode = head.getString("returnCode");
        String returnMessage = head.getString("returnMessage");
        newHead = new Head(returnCode, returnMessage);

        JSONObject body = rspMessage.getJSONObject("Body");
        int issuc = body.getInt("issuc");
        customerBody = new CustomerBody(issuc);
        customerMessage = new CustomerMessage(newHead, customerBody);
        return response;
    }


}
