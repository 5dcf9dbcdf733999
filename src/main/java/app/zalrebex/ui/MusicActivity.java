/*
 * Hosts three list fragments in one container and switches between them with image tabs, swapping
 * each tab's icon between an on and an off drawable. Fragments are added once, tagged with their
 * class name, and then only hidden or shown, so they keep their state across tab switches. The
 * lssue fragment is created or restored first and gets the song or autoTime passed in the
 * launching intent. Child fragments that start this activity again call transferMsg to bring the
 * lssue tab to the front.
 */
package app.zalrebex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.zalrebex.R;
import app.zalrebex.util.IBtnCallListener;

/**
 * 音乐点播界面
 */
public class MusicActivity extends FragmentActivity implements
		View.OnClickListener, IBtnCallListener {
	/**
	 * The three tab arrays share one index order: 0 is lssue, 1 collect, 2 past; onClick and
	 * transferMsg rely on it.
	 */
	private ImageView[] bt_menu = new ImageView[3];
	private int[] bt_menu_id = { R.id.music_lssue, R.id.music_collect,
			R.id.music_past };
	private int[] select_on = { R.drawable.music_lssue_on,
			R.drawable.music_collect_on, R.drawable.music_past_on };
	private int[] select_off = { R.drawable.music_lssue_select,
			R.drawable.music_collect_slect, R.drawable.music_past_slect };

	private Music_lssue_Fragment lssue_music_F;
	private Music_collect_Fragment collect_music_F;
	private Music_past_Fragment past_music_F;

	Bundle bundle;

	// 定义委托类型的变量
	private IBtnCallListener btnCallListener;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_layout);
		// initView must run before the extras are read, because it creates or restores
		// lssue_music_F, which receives the arguments below.
		initView(); // 初始化控件
		backPage();

		// The local Bundle variables below shadow this field, which keeps the intent extras.
		bundle = this.getIntent().getExtras();

		// 根据初始化标志判断是哪里跳转过来的
		// autoTime是从往期点播后边那个按钮跳过来的（点播重点播）
		// A recreated activity's restored lssue fragment keeps its arguments and is already active.
		if (bundle != null && savedInstanceState == null) {
			// Without autoTime, the extras describe one song (path, name, singer) and are copied
			// as they are; with it, only autoTime is passed on. commit only schedules the add, so
			// the fragment is not yet attached and can still take arguments.
			if (bundle.getString("autoTime") == null) {
				String savePath = bundle.getString("save");
				String music_name = bundle.getString("music_n");
				String music_singer = bundle.getString("music_s");
				Bundle bundle = new Bundle();
				bundle.putString("save", savePath);
				bundle.putString("music_n", music_name);
				bundle.putString("music_s", music_singer);
				lssue_music_F.setArguments(bundle);
			} else {
				String autoTime = bundle.getString("autoTime");
				Bundle bundle = new Bundle();
				bundle.putString("autoTime", autoTime);
				lssue_music_F.setArguments(bundle);
			}

		}

	}

	private void initView() {
		for (int i = 0; i < bt_menu.length; i++) {
			bt_menu[i] = (ImageView) findViewById(bt_menu_id[i]);
			bt_menu[i].setOnClickListener(this);
		}

		// 重建时取回恢复的fragment
		FragmentManager fm = this.getSupportFragmentManager();
		// The tags are the class names that addFragment uses, so these lookups return fragments
		// restored after recreation, or null on a first start.
		lssue_music_F = (Music_lssue_Fragment) fm.findFragmentByTag(Music_lssue_Fragment.class.getName());
		collect_music_F = (Music_collect_Fragment) fm.findFragmentByTag(Music_collect_Fragment.class.getName());
		past_music_F = (Music_past_Fragment) fm.findFragmentByTag(Music_past_Fragment.class.getName());
		if (lssue_music_F == null) {
			lssue_music_F = new Music_lssue_Fragment();
			addFragment(lssue_music_F);
			showFragment(lssue_music_F);
		} else {
			showFragment(lssue_music_F);
		}

		bt_menu[0].setImageResource(select_on[0]);

	}

	@Override
	public void onClick(View v) {
		// The back image has its own listener, so only the three tabs arrive here. A fragment
		// created here is not hidden yet, so it is always added and shown. An existing one is
		// shown only if it is hidden, so a click on the visible tab changes only the icons.
		switch (v.getId()) {
		case R.id.music_lssue:
			if (lssue_music_F == null) {
				lssue_music_F = new Music_lssue_Fragment();
				addFragment(lssue_music_F);
				showFragment(lssue_music_F);
			} else {
				if (lssue_music_F.isHidden())
					showFragment(lssue_music_F);
			}
			break;
		case R.id.music_collect:
			if (collect_music_F == null) {
				collect_music_F = new Music_collect_Fragment();
				if (!collect_music_F.isHidden()) {
					addFragment(collect_music_F);
					showFragment(collect_music_F);
				}
			} else {
				if (collect_music_F.isHidden())
					showFragment(collect_music_F);
			}
			break;
		case R.id.music_past:
			if (past_music_F == null) {
				past_music_F = new Music_past_Fragment();
				if (!past_music_F.isHidden()) {
					addFragment(past_music_F);
					showFragment(past_music_F);
				}
			} else {
				if (past_music_F.isHidden())
					showFragment(past_music_F);
			}
			break;

		}

		// Turns every tab off, then turns the clicked one on; for example, a click on music_past
		// leaves 0 and 1 off and 2 on.
		for (int i = 0; i < bt_menu.length; i++) {
			bt_menu[i].setImageResource(select_off[i]);
			if (v.getId() == bt_menu_id[i]) {
				bt_menu[i].setImageResource(select_on[i]);
			}
		}

	}

	public void backPage() {
		ImageView back = (ImageView) findViewById(R.id.music_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** fragment实现点击选项切换功能 * */
	public void addFragment(Fragment fragment) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.music_show, fragment, fragment.getClass().getName());
		ft.commit();
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		// Hides every fragment created so far and shows the target in the same transaction, so
		// only the target is visible. commitAllowingStateLoss does not throw if the state was
		// already saved.
		if (lssue_music_F != null) {
			ft.hide(lssue_music_F);
		}
		if (past_music_F != null) {
			ft.hide(past_music_F);
		}
		if (collect_music_F != null) {
			ft.hide(collect_music_F);
		}
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}

	public void removeFragment(Fragment fragment) {
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	// 附加Fragment时的回调
	@Override
	public void onAttachFragment(Fragment fragment) {
		// 初始化委托对象
		try {
			// The cast throws for a fragment that does not implement IBtnCallListener. The
			// exception is swallowed so attaching continues, and the field keeps its last value.
			btnCallListener = (IBtnCallListener) fragment;
		} catch (Exception e) {
		}

		super.onAttachFragment(fragment);
	}

	/**
	 * The collect and past fragments call this after starting this activity again. It shows the
	 * lssue fragment, creating it if needed, and highlights tab 0.
	 */
	@Override
	public void transferMsg() {

		if (lssue_music_F == null) {
			lssue_music_F = new Music_lssue_Fragment();
			addFragment(lssue_music_F);
			showFragment(lssue_music_F);
		} else {
			showFragment(lssue_music_F);
		}
		bt_menu[2].setImageResource(select_off[2]);
		bt_menu[1].setImageResource(select_off[1]);
		bt_menu[0].setImageResource(select_on[0]);

		Log.e("由Fragment中传送来的消息", "由Fragment中传送来的消息");
		System.out.println("由Fragment中传送来的消息");

	}

	/** 保存方法 **/
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The superclass saves the fragment manager's state, which lets initView find the
		// fragments by tag after recreation.
		super.onSaveInstanceState(outState);
	}

	/** 在activity异常关闭时，恢复状态的方法 **/
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

}
