/*
 * Lets the user change their password after checks made on the device, then submits it through a
 * remote customer call. Submit compares the old-password field with the value stored under SPUtil
 * "password", rejects an empty new password, and requires the confirmation to match. Only then
 * does a worker thread send the password and stored mobile number through
 * UserServiceHelper.getCustomer and parse the JSON reply. The main-thread handler stores the new
 * password and pops the fragment when issuc is 0, and shows a toast otherwise.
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
import app.zalrebex.util.UserServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPasswordFragment extends BackHandledFragment implements View.OnClickListener {
    private EditText alter_password_old;
    private EditText alter_password_new;
    private EditText alter_password_agin;
    private ImageView submit_password;
    private ImageView alter_password_back;
    /**
     * Filled by getJSON on the worker thread. The handler reads customerBody only after a what=1
     * message, which is sent only once getJSON has succeeded.
     */
    Head newHead = null;
    CustomerMessage customerMessage = null;
    CustomerBody customerBody = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without a parent, so the container argument is not used.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alter_password_, null);
        initView(view);
        setLister();
        return view;
    }

    private void initView(View view) {
        alter_password_old = (EditText) view.findViewById(R.id.alter_password_old);
        alter_password_new = (EditText) view.findViewById(R.id.alter_password_new);
        alter_password_agin = (EditText) view.findViewById(R.id.alter_password_agin);
        submit_password = (ImageView) view.findViewById(R.id.submit_password);
        alter_password_back = (ImageView) view.findViewById(R.id.alter_password_back);
    }

    private void setLister() {
        submit_password.setOnClickListener(this);
        alter_password_back.setOnClickListener(this);
    }

    /**
     * Always returns false and does no back-press work of its own.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alter_password_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.submit_password:
                // The checks run in order and only the first failing one shows its toast; no
                // request is sent. Example: old password correct, new "abc", confirmation "abd"
                // passes the first two checks and stops at the mismatch toast.
                if (!alter_password_old.getText().toString().equals(SPUtil.getInstance(getActivity()).getString("password", ""))) {
                    Toast.makeText(getActivity(), "\u539f\u5bc6\u7801\u9519\u8bef", Toast.LENGTH_SHORT).show();
                } else if (alter_password_new.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!", Toast.LENGTH_SHORT).show();
                } else if (!alter_password_new.getText().toString().equals(alter_password_agin.getText().toString())) {
                    Toast.makeText(getActivity(), "\u5bc6\u7801\u4e0d\u4e00\u81f4", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when the old password matches the stored one and the new and
                    // confirmation fields are equal and non-empty.
                    initData();
                }
                break;
            default:
                break;
        }
    }

    private void initData() {
        new Thread() {
            // Read here on the main thread: once Back detaches the fragment, getActivity() is null.
            final String mob = SPUtil.getInstance(getActivity()).getString("mobilephone", "");
            @Override
            public void run() {
                // what stays 0 if getCustomer or getJSON throws, and the handler treats 0 as
                // failure.
                final Message msg = new Message();
                try {
                    // Reads the confirmation field, which the checks in onClick required to equal
                    // the new-password field.
                    String password = alter_password_agin.getText().toString();
                    String product = UserServiceHelper.getCustomer(getClass().getClassLoader()
                            .getResourceAsStream("customer.xml"), password, "", "", mob);
                    getJSON(product);
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent whether or not the call succeeded, so every submit gets exactly one reply
                // on the handler.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. The worker thread's messages
     * are handled there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips the reply if the fragment was removed while the request ran, so getActivity()
            // and getFragmentManager() are never used while detached.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // An issuc of 0 is success; any other value shows the same toast as the
                    // default branch.
                    if (customerBody.getisSuccess() == 0) {
                        // The stored password becomes the one the next change is checked against
                        // in onClick.
                        SPUtil.getInstance(getActivity()).put("password", alter_password_agin.getText().toString());
                        Toast.makeText(getActivity(), "\u66f4\u6539\u6210\u529f", Toast.LENGTH_SHORT).show();
                        getFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(getActivity(), "\u66f4\u6539\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    Toast.makeText(getActivity(), "\u66f4\u6539\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Parses RspMessage.Head and RspMessage.Body.issuc from the reply. A missing key or a
     * non-integer issuc throws JSONException, so initData leaves what at 0. Returns the input
     * unchanged.
     */
    private String getJSON(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        JSONObject rspMessage = object.getJSONObject("RspMessage");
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
