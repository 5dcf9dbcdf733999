/*
 * Shows and plays one song. When the arguments carry a save path, the song is built from them and
 * played at once. Otherwise a worker thread asks the server for the song of autoTime and parses
 * the JSON reply into newHead and music. It then messages the main-thread handler, which hides the
 * spinner and either shows title and singer or toasts the head's message. The play button toggles
 * the shared PlayerMusic. Each successful play stores the song through MusicHelper unless its
 * savePath is already stored, and onDestroy stops playback.
 */
package app.zalrebex.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.bean.Head;
import app.zalrebex.bean.MusicBody;
import app.zalrebex.db.MusicHelper;
import app.zalrebex.music.PlayerMusic;
import app.zalrebex.util.IBtnCallListener;
import app.zalrebex.util.UserServiceHelper;

import org.json.JSONObject;

/*
 * 本期点播：播放传入的歌曲，或向服务器取某月（默认最新一期）的歌曲
 */
public class Music_lssue_Fragment extends Fragment implements IBtnCallListener,
		View.OnClickListener {

	private ProgressBar loading;
	private TextView music_song, music_singer;
	private ImageView music_start;
	private MusicBody music;
	private Head newHead;
	/**
	 * One player per fragment, so the toggle and onDestroy act on the same MediaPlayer.
	 */
	private final PlayerMusic player = new PlayerMusic();

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			// what stays 0 unless the worker parsed the whole reply, so any exception lands in the
			// toast branch. newHead may still be set there if the head parsed but the body did
			// not, and then the server's message is shown.
			if (msg.what == 1) {
				show();
			} else {
				Toast.makeText(getActivity(), newHead != null ? newHead.getReturnMessage() : "获取音乐失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.music_lssue_fragment, null);
		loading = (ProgressBar) view.findViewById(R.id.loading);
		music_song = (TextView) view.findViewById(R.id.music_song);
		music_singer = (TextView) view.findViewById(R.id.music_singer);
		music_start = (ImageView) view.findViewById(R.id.music_start);
		music_start.setOnClickListener(this);

		Bundle bundle = getArguments();
		// A bundle with save means the song is already known from 收藏, so no request is made and
		// the image path is passed empty.
		if (bundle != null && bundle.getString("save") != null) {
			// 从收藏进入：直接播放该歌曲
			music = new MusicBody(bundle.getString("save"), bundle.getString("music_n"),
					bundle.getString("music_s"), "");
			loading.setVisibility(View.GONE);
			show();
			play();
		} else {
			// Without arguments autoTime is sent empty; a bundle lacking autoTime sends null,
			// since Bundle.getString returns null for a missing key.
			initData(bundle == null ? "" : bundle.getString("autoTime"));
		}
		return view;
	}

	private void initData(final String autoTime) {
		new Thread() {
			@Override
			public void run() {
				// A fresh Message has what 0, which the handler treats as failure.
				Message msg = new Message();
				try {
					// The request template music.xml is read from the class path through the
					// anonymous thread class's loader, and the reply text is handed to getJSON.
					String rsp = UserServiceHelper.getMusic(getClass().getClassLoader()
							.getResourceAsStream("music.xml"), "1", "", autoTime);
					getJSON(rsp);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after both success and failure, so the spinner is hidden either way.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void getJSON(String path) throws Exception {
		// Expects RspMessage with Head and Body objects. Any missing key makes getJSONObject or
		// getString throw, which initData turns into the failure message.
		JSONObject rspMessage = new JSONObject(path).getJSONObject("RspMessage");
		JSONObject head = rspMessage.getJSONObject("Head");
		// newHead is assigned before the body is read, which is why a failed body can still leave
		// a server message for the toast.
		newHead = new Head(head.getString("returnCode"), head.getString("returnMessage"));
		JSONObject body = rspMessage.getJSONObject("Body");
		music = new MusicBody(body.getString("savePath"), body.getString("audioName"),
				body.getString("author"), body.getString("imagePath"));
	}

	private void show() {
		music_song.setText(music.getaudioName());
		music_singer.setText(music.getauthor());
	}

	@Override
	public void onClick(View v) {
		// While the request is pending or has failed, the button does nothing.
		if (music == null) {
			return;
		}
		// isPlaying is true even while preparing, so a second tap stops a song that has not yet
		// started sounding and restores the start icon.
		if (player.isPlaying()) {
			player.stop();
			music_start.setImageResource(R.drawable.start_music);
		} else {
			play();
		}
	}

	/** 播放并收藏（已收藏的不重复保存） */
	private void play() {
		try {
			// If the player rejects the URL the method returns here, so the icon keeps its start
			// image and nothing is stored.
			player.play(music.getsavePath());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
			return;
		}
		music_start.setImageResource(R.drawable.stop_music);
		MusicHelper helper = new MusicHelper(getActivity());
		Cursor cursor = helper.query();
		boolean stored = false;
		// Scans every row and ORs the comparisons, so stored ends true if any row has the same
		// savePath; the loop does not stop at the first match.
		while (cursor.moveToNext()) {
			stored |= music.getsavePath().equals(cursor.getString(cursor.getColumnIndex("savePath")));
		}
		cursor.close();
		// Only an unseen savePath is inserted, so replaying a song adds no second row.
		if (!stored) {
			ContentValues values = new ContentValues();
			values.put("music_name", music.getaudioName());
			values.put("music_singer", music.getauthor());
			values.put("savePath", music.getsavePath());
			helper.insert(values);
		}
		helper.close();
	}

	@Override
	public void onDestroy() {
		// Releases the MediaPlayer so audio does not outlive the fragment.
		player.stop();
		super.onDestroy();
	}

	@Override
	public void transferMsg() {
		Log.e("Music_lssue_Fragment", "transferMsg");
	}
}
