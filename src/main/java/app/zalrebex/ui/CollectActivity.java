/*
 * Lists saved music rows from the cursor returned by MusicHelper.query through a CollectAdapter.
 * On a tap it reads savePath, music_name and music_singer from that row and opens MusicActivity
 * with them under the keys "save", "music_n" and "music_s". The cursor stays in a field for the
 * activity's lifetime because both the adapter and the click listener read it.
 */
package app.zalrebex.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalrebex.R;
import app.zalrebex.adapter.CollectAdapter;
import app.zalrebex.db.MusicHelper;
import app.zalrebex.music.PlayerMusic;
import app.zalrebex.ui.base.BaseActivity;
import app.zalrebex.util.IBtnCallListener;

public class CollectActivity extends BaseActivity{
    private TextView collect_no;
    private ListView collect_list;
    private IBtnCallListener btnCallListener;
    private Music_lssue_Fragment lssue_music_F;
    /**
     * Built during construction with this activity as its context; query is called only once, in
     * onCreate.
     */
    final MusicHelper helper = new MusicHelper(this);
    PlayerMusic player;
    Cursor cursor =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_layout);
        findView();
        setListener();
        backPage();
        // A null result shows the empty-list text; the adapter and the click handler use the
        // same cursor, closed in onDestroy.
        cursor = helper.query();
        if (cursor == null) {
            collect_no.setVisibility(View.VISIBLE);
        }
        CollectAdapter adapter = new CollectAdapter(this, cursor);
        collect_list.setAdapter(adapter);
    }

    public void findView() {
        collect_no = (TextView) findViewById(R.id.collect_no);
        collect_list = (ListView) findViewById(R.id.collect_listview);
    }

    public void setListener() {
        collect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                // The item id l, not the position i, is cast to int and used as the cursor
                // position, so the lookup depends on the ids CollectAdapter reports.
                int temp = (int) l;
                // moveToFirst returns false on an empty cursor, so a tap then does nothing.
                if (cursor.moveToFirst()) {
                    cursor.moveToPosition(temp);
                    String savePath = cursor.getString(cursor
                            .getColumnIndex("savePath"));
                    String music_name = cursor.getString(cursor
                            .getColumnIndex("music_name"));
                    String music_singer = cursor.getString(cursor
                            .getColumnIndex("music_singer"));

                    Log.e("col------", savePath);

                    Intent intent = new Intent(CollectActivity.this, MusicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("save", savePath);
                    bundle.putString("music_n", music_name);
                    bundle.putString("music_s", music_singer);
                    intent.putExtras(bundle);
                    // CLEAR_TOP closes the activities above an existing MusicActivity in the task
                    // instead of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        cursor.close();
        super.onDestroy();
    }

    public void backPage() {
        ImageView back = (ImageView) findViewById(R.id.collec_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the collec_back image closes this screen through BaseActivity's
                // closeCurrentActivity.
                closeCurrentActivity();
            }
        });
    }

}
