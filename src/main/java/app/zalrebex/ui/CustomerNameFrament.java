/*
 * Lets the user change their display name through a remote customer call. onCreateView fills the
 * text field from the SPUtils key "user_name". Submit starts a worker thread that sends the field
 * text and the stored mobile number through UserServiceHelper.getCustomer, then parses the JSON
 * reply into newHead, customerBody and customerMessage. The thread then posts a Message to the
 * main-thread handler. The handler saves the name and pops the fragment when the reply's issuc is
 * 0, and shows a toast otherwise.
 */
package app.zalrebex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class CustomerNameFrament extends BackHandledFragment implements View.OnClickListener {
    private ImageView information_back;
    private EditText alter_name;
    private ImageView submit_name;
    /**
     * Written by getJSON on the worker thread. The handler reads customerBody only for a what=1
     * message, which is sent only after getJSON has set it.
     */
    Head newHead = null;
    CustomerMessage customerMessage = null;
    CustomerBody customerBody = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with no parent, so the passed container is not used and the layout root's XML
        // layout parameters are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alter_name_, null);
        initView(view);
        setLister();
        // The empty default leaves the field blank when no name has been saved yet.
        String name = (String)SPUtils.get(getActivity(), "user_name","");
        alter_name.setText(name);
        return view;
    }

    private void initView(View view) {
        alter_name = (EditText) view.findViewById(R.id.alter_name);
        submit_name = (ImageView) view.findViewById(R.id.submit_name);
        information_back = (ImageView) view.findViewById(R.id.information_back);
    }

    private void setLister() {
        information_back.setOnClickListener(this);
        submit_name.setOnClickListener(this);
    }

    /**
     * Always returns false and does no back-press work of its own.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Back pops this fragment off the back stack. Submit sends whatever text the field holds,
     * including an empty string.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.information_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.submit_name:
                initData();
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
                // A new Message has what 0, which the handler's default branch handles. So an
                // exception from the call or from getJSON ends with the toast shown in that
                // branch.
                final Message msg = new Message();
                try {
                    String name = alter_name.getText().toString();
                    // The name goes in the third string argument, the first two are empty, and mob
                    // is last. The request template customer.xml is loaded from the classpath.
                    String product = UserServiceHelper.getCustomer(getClass().getClassLoader()
                            .getResourceAsStream("customer.xml"), "", "", name, mob);
                    Log.e("name______", product);
                    getJSON(product);
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on both paths, so the UI always receives exactly one message per submit.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this fragment. Messages from the worker thread run there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply can arrive after the fragment has been removed. Returning early avoids
            // calling getActivity() and getFragmentManager() on a detached fragment.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // An issuc of 0 counts as success. The value saved under "user_name" is read
                    // from the field again at this point, and onCreateView shows it next time.
                    if (customerBody.getisSuccess() == 0) {
                        SPUtils.put(getActivity(), "user_name", alter_name.getText().toString());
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
     * Expects {"RspMessage":{"Head":{"returnCode","returnMessage"},"Body":{"issuc":int}}}. Any
     * missing key or a wrong type throws JSONException before customerBody is replaced, so
     * initData never sets what to 1. Returns its input unchanged.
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
