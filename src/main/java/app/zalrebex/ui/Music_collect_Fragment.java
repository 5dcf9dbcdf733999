/*
 * Lists the rows from MusicHelper.query. A tap restarts MusicActivity with that song's path, name
 * and singer, then asks the host to show its lssue tab. The cursor lives from onCreateView to
 * onDestroyView and backs both the adapter and the click lookup.
 */
package app.zalrebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.zalrebex.R;
import app.zalrebex.db.MusicHelper;
import app.zalrebex.util.IBtnCallListener;

/*
 * 音乐收藏列表
 */

public class Music_collect_Fragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private ListView collect_list;

	Cursor cursor = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.play_queue_layout, null);
		collect_list = (ListView) view.findViewById(R.id.lv_play_queue);
		MusicHelper musicHelper = new MusicHelper(getActivity());
		// The adapter maps the music_name and music_singer columns to the two text views; as with
		// any CursorAdapter, the cursor needs an _id column.
		cursor = musicHelper.query();
		String[] from = { "music_name", "music_singer" };
		int[] to = { R.id.music_title, R.id.music_Artist };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.play_queue_item_layout, cursor, from, to);
		collect_list.setAdapter(adapter);
		collect_list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Closed here because each onCreateView opens a new cursor.
		cursor.close();
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// On an empty cursor moveToFirst fails and the tap does nothing. Otherwise the cursor
		// moves to the tapped row, whose index equals the adapter position.
		if (cursor.moveToFirst()) {
			cursor.moveToPosition(position);
			String savePath = cursor.getString(cursor
					.getColumnIndex("savePath"));
			String music_name = cursor
					.getString(cursor.getColumnIndex("music_name"));
			String music_singer = cursor.getString(cursor
					.getColumnIndex("music_singer"));

			Log.e("col------", savePath);

			Intent intent = new Intent(getActivity(), MusicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("save", savePath);
			bundle.putString("music_n", music_name);
			bundle.putString("music_s", music_singer);
			intent.putExtras(bundle);
			// With CLEAR_TOP, the activities above an existing MusicActivity are cleared. In the
			// standard launch mode that MusicActivity is also recreated, so its onCreate hands
			// these extras to the lssue fragment.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			// 调用委托对象的方法，传递数据
			btnCallListener.transferMsg();
		}
	}

	// 定义委托
	private IBtnCallListener btnCallListener;

	// 附加的方法
	@Override
	public void onAttach(Activity activity) {
		// 初始化委托对象
		btnCallListener = (IBtnCallListener) activity;

		super.onAttach(activity);
	}

	public void transferMsg() {
		Log.e("由Activity中传送来的消息", "由Activity中传送来的消息");
		System.out.println("由Activity中传送来的消息");

	}

}
