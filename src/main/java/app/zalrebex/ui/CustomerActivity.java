/*
 * Account settings screen. Tapping the name, address or password row puts a new edit fragment into
 * the alter_show container through loadFragment. The customer_edit icon clears both preference
 * stores and returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP. Back goes first to the fragment
 * registered through setSelectedFragment, then pops the fragment back stack, and finishes the
 * activity only when the stack is empty.
 */
package app.zalrebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.zalrebex.R;
import app.zalrebex.ui.fragment.BackHandledFragment;
import app.zalrebex.util.BackHandledInterface;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.SPUtils;

public class CustomerActivity extends FragmentActivity implements
        View.OnClickListener, BackHandledInterface {
    private LinearLayout alter_lin, alter_name, alter_address, alter_password;
    private ImageView customer_edit;
    CustomerPasswordFragment alterPassword_F;
    CustomerAddressFrgment alterAddress_F;
    CustomerNameFrament alterName_F;
    /**
     * Set in onCreate. onDestroy clears it only while it still points to this instance, so a newer
     * instance created before the old one is destroyed keeps its reference.
     */
    private static CustomerActivity mInstance = null;
    private BackHandledFragment mBackHandedFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alter_layout);
        mInstance = this;
        findView();
        setListener();
        backPage();
    }

    public void findView() {
        alter_name = (LinearLayout) findViewById(R.id.alter_name );
        alter_address = (LinearLayout) findViewById(R.id.alter_address);
        alter_password = (LinearLayout) findViewById(R.id.alter_password);
        customer_edit= (ImageView) findViewById(R.id.customer_edit);
    }
    public void setListener() {
        alter_name.setOnClickListener(this);
        alter_address.setOnClickListener(this);
        alter_password.setOnClickListener(this);
        customer_edit.setOnClickListener(this);
    }
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.alter_address:
                CustomerAddressFrgment addressFragment = new CustomerAddressFrgment();
                loadFragment(addressFragment);
                break;


            case R.id.alter_name:
                CustomerNameFrament nameFragment = new CustomerNameFrament();
                loadFragment(nameFragment);
                break;


            case R.id.alter_password:
                CustomerPasswordFragment passwordFragment = new CustomerPasswordFragment();
                loadFragment(passwordFragment);
                break;
            case R.id.customer_edit:
                // Both stores are cleared before MainActivity starts. This activity is not
                // finished here; CLEAR_TOP removes it only if MainActivity already sits below it
                // in the task.
                SPUtils.clear(this);
                SPUtil.clear(this);
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /** The running CustomerActivity, or null while none is created. */
    public static CustomerActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * replace swaps whatever is in alter_show, and addToBackStack records one entry per call.
     * Three row taps stack three entries, and Back removes them one at a time.
     */
    public void loadFragment(BackHandledFragment backHandledFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.alter_show, backHandledFragment, "other");
        ft.addToBackStack("tag");
        ft.commit();
    }

    @Override
    public void setSelectedFragment(
            BackHandledFragment selectedFragment) {
        this.mBackHandedFragment=selectedFragment;

    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true has handled Back, and nothing else runs.
        if (mBackHandedFragment==null || !mBackHandedFragment.onBackPressed()) {
            if(getSupportFragmentManager().getBackStackEntryCount()==0){
                super.onBackPressed();
            }else{
                getSupportFragmentManager().popBackStack();
            }
        }
    }
    /**
     * This button calls finish directly and skips onBackPressed, so it closes the activity even
     * while fragments are on the back stack.
     */
    public void backPage() {
        ImageView back= (ImageView) findViewById(R.id.information_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
