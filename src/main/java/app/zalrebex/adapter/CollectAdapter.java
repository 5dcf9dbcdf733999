/*
 * Shows cursor rows as list items and lets the user start a download of the row's savePath.
 * getView reads music_name, music_singer and savePath at the row's position and fills a ViewHolder
 * kept in the view's tag. It also wires a "more" button that opens or closes that row's action
 * panel, and a download action that re-reads savePath at the clicked position. load() URL-encodes
 * the last path segment and passes the result to download(). download() runs a FileDownloader on a
 * new thread. The fields name, singer, musicUrl and task are shared by all rows and hold whatever
 * was written last.
 */
package app.zalrebex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalrebex.R;

import com.wwj.net.download.DownloadProgressListener;
import com.wwj.net.download.FileDownloader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CollectAdapter extends BaseAdapter {
	private Context context = null; 	
	private LayoutInflater inflater;
	private Cursor cursor; 
	
	String name;//设置音乐名字
	String singer;//设置音乐歌手
	/**
	 * Each download() call replaces this with its new task, so exit() can reach only the most
	 * recent download.
	 */
	private DownloadTask task;
	
	String musicUrl;
	
	public CollectAdapter(Context context,Cursor cursor){
		this.context=context;
		this.cursor=cursor;
		inflater=LayoutInflater.from(context);
	}	
	@Override
	public int getCount() {
		// The count comes straight from the cursor, so the cursor must stay open as long as the
		// list shows it.
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not row data, so callers must read the cursor
		// for the row's values.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conver, ViewGroup parent) {
		final ViewHolder holder;
		
		// A fresh view gets its ViewHolder once and keeps it in its tag, so a reused view skips
		// the findViewById lookups.
		if (conver==null) {
			conver=inflater.inflate(R.layout.collect_list_item, null);
			
			//取每一项   
			holder=new ViewHolder();
			holder.music_collect_name=(TextView) conver.findViewById(R.id.music_collect_name);
			holder.music_collect_singer=(TextView) conver.findViewById(R.id.music_collect_singer);
			holder.collect_more=(ImageView) conver.findViewById(R.id.collect_more);			
			
			//设置trackitem展开后的组件   
			holder.settings_layout = (LinearLayout) conver.findViewById(R.id.settings_layout);
			holder.xz = (TextView) conver.findViewById(R.id.xz);	
			holder.sz = (TextView) conver.findViewById(R.id.sz);
			holder.xx = (TextView) conver.findViewById(R.id.xx);
			holder.sc = (TextView) conver.findViewById(R.id.sc);
			conver.setTag(holder);
		}else {
			holder=(ViewHolder) conver.getTag();
		}
		
		//判断游标是不是空   
		if (cursor.moveToFirst()) {
			cursor.moveToPosition(position);
			name=cursor.getString(cursor.getColumnIndex("music_name"));
			singer=cursor.getString(cursor.getColumnIndex("music_singer"));
			// These fields are overwritten on every bind, so they hold the row bound last; xz sets
			// musicUrl to its own row before load().
			musicUrl =cursor.getString(cursor.getColumnIndex("savePath"));
			
			//设置音乐名字 、歌手
			holder.music_collect_name.setText(name);
			holder.music_collect_singer.setText(singer);
		}
		
		//每一个trackitem的更多 事件   
		holder.collect_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the panel between GONE and VISIBLE. The listener is set again on
				// every bind, so it always uses this view's holder.
				holder.settings_layout.setVisibility(holder.settings_layout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});	
		//下载
		holder.xz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context,"正在下载",Toast.LENGTH_SHORT).show();
				// The cursor is moved at click time because the shared musicUrl may hold the path
				// of a row bound later.
				cursor.moveToPosition(position);
				musicUrl = cursor.getString(cursor.getColumnIndex("savePath"));
				load();
			}
		});
		holder.sz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context,"11111111111",Toast.LENGTH_SHORT).show();
				
			}
		});
		holder.xx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context,"11111111111",Toast.LENGTH_SHORT).show();
				
			}
		});
		holder.sc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context,"11111111111",Toast.LENGTH_SHORT).show();
				
			}
		});

		return conver;
	}
	class ViewHolder{
		public TextView music_collect_name;//设置音乐名称
		public TextView music_collect_singer;//设置歌手
		public ImageView collect_more;//设置更多按钮
		
		//设置trackitem展开后的显示按钮
		public LinearLayout settings_layout;
		public TextView xz;
		public TextView sz;
		public TextView xx;
		public TextView sc;
	}


	public void load() {

		// encoder
		String filename = musicUrl.substring(musicUrl.lastIndexOf('/') + 1);// 获得文件名字
		try {
			// UTF-8 is a charset every Java platform supports; had encoding failed, the unencoded
			// name would be used.
			filename = URLEncoder.encode(filename, "UTF-8");// 将文件名字编码，支持中文名字
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The encoded result is written back into the shared musicUrl, which is why the xz click
		// resets it from the cursor before each load().
		musicUrl = musicUrl.substring(0, musicUrl.lastIndexOf("/") + 1)
				+ filename;

		// The download starts only when external storage is mounted, and it saves to the root
		// external storage directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savDir = Environment.getExternalStorageDirectory();
			download(musicUrl, savDir);
		} else {
			Toast.makeText(context, "sdcarderror",Toast.LENGTH_LONG).show();
		}
	}

	private void exit() {
		if (task != null)
			task.exit();
	}

	/**
	 * 利用线程开始下载数据
	 */
	private void download(String path, File savDir) {
		// Every call starts another thread; an earlier task keeps running, but the task field then
		// points only to the newest one.
		task = new DownloadTask(path, savDir);
		new Thread(task).start();
	}

	/**
	 * 在子线程中执行的下载任务
	 */
	private final class DownloadTask implements Runnable {
		private String path;
		// 文件保存路径
		private File saveDir;
		private FileDownloader loader;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		/**
		 * 退出下载
		 */
		public void exit() {
			if (loader != null)
				loader.exit();
		}

		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
			}
		};

		@Override
		public void run() {
			// Building the loader and calling download are both inside the try, so a failure in
			// either one ends in the failure toast.
			try {
				// 实例化一个文件下载器
				loader = new FileDownloader(context,
						path, saveDir, 3);
				
				// 开始下载
				loader.download(downloadProgressListener);
			} catch (Exception e) {
				// A download failure is printed and told to the user on the main thread.
				e.printStackTrace();
				// A Toast has to be shown from the main thread, so the message is posted to the
				// main looper from this worker thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
