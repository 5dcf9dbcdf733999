/*
 * Hosts the two bottom tabs. A tap on either tab replaces the fragment in show_layout and moves
 * the selected state to that tab. The member tab reads the isEnterMain flag from SPUtil. With the
 * flag set it shows MembersFragment; otherwise it shows LoginFragment, whose two buttons open the
 * login and register screens.
 */
package app.zalrebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.zalrebex.R;
import app.zalrebex.util.SPUtil;

/**
 * 主界面：首页和会员两个标签，show_layout 显示所选标签的内容
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView menu_main, menu_member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		menu_main = (ImageView) findViewById(R.id.menu_main);
		menu_member = (ImageView) findViewById(R.id.menu_member);
		menu_main.setOnClickListener(this);
		menu_member.setOnClickListener(this);
		// Startup goes through the same handler as a tap on the home tab, so HomeFragment is shown
		// and menu_main is marked selected.
		onClick(menu_main);
	}

	@Override
	public void onClick(View v) {
		Fragment fragment;
		// Any view other than menu_member, menu_main included, falls to the home branch.
		if (v.getId() == R.id.menu_member) {
			// 已登录显示会员中心，否则显示登录/注册入口
			boolean isEnterMain = SPUtil.getInstance(this).getboolean("isEnterMain", false);
			// The flag is read on every tap, so logging in or out changes what the next member tap
			// shows.
			fragment = isEnterMain ? new MembersFragment() : new LoginFragment();
		} else {
			fragment = new HomeFragment();
		}
		// Exactly one tab ends selected, because each call sets both tabs.
		menu_main.setSelected(v == menu_main);
		menu_member.setSelected(v == menu_member);
		// Each tap builds a new fragment and replaces whatever show_layout holds, so nothing is
		// kept between switches.
		getSupportFragmentManager().beginTransaction().replace(R.id.show_layout, fragment).commit();
	}

	/** 未登录时的会员标签 */
	public static class LoginFragment extends Fragment implements View.OnClickListener {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.login_fragment, container, false);
			view.findViewById(R.id.login_login).setOnClickListener(this);
			view.findViewById(R.id.login_register).setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Only two buttons register this listener, so any view other than login_login opens
			// registration.
			Class<?> cls = v.getId() == R.id.login_login ? LoginActivity.class : RegisterActivity.class;
			startActivity(new Intent(getActivity(), cls));
		}
	}
}
