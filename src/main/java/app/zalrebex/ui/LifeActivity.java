/*
 * Shows a fixed list of thirteen brand images. Tapping one opens WebActivity with that brand's id
 * if the stored "isEnterMain" flag is true; otherwise it shows a toast and returns to
 * MainActivity. initData also fetches a brand list on a worker thread through
 * UserServiceHelper.getMusicName with the getBrand.xml template, and the handler stores it in
 * list. The adapter draws only the built-in arrays, and the handler sets it whether or not the
 * fetch succeeded.
 */
package app.zalrebex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.ui.base.BaseActivity;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.UserServiceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "LifeActivity";
    private ListView life_list;
    private LifeAdapter lifeAdapter;
    /**
     * Null until a what=1 reply arrives. Stays null when the fetch or the parse fails.
     */
    List<HashMap<String,String>> list = null;

    private String[] brand_names = {"M1616","\u7c97\u5364","gamabikes","\u6db5\u5ba2","LETST",
            "\u591a\u871c\u513f\u739b\u5229\u5179\u51b0\u6dc7\u6dcb","\u66fc\u8001\u6c5f","\u666e\u8c61",
            "\u5de7\u514b\u5de7\u5bc7","\u8da3\u73a9","\u5496\u5561\u751f\u6d3b\u5468\u8fb9",
            "\u6211\u662f\u82b1\u5403","9buttons\u886c\u8863"};
   /**
    * Parallel to brand_images by position, 13 entries each. onItemClick indexes this array with
    * the tapped row, so tapping the third image (position 2) sends brandId 201. Reordering one
    * array without the other sends the wrong id.
    */
   private int[] brand_ids = {202,182,201,162,161,183,163,181,164,165,481,301,281};

    private int[] brand_images = {R.drawable.brand1,R.drawable.brand2,R.drawable.brand3,R.drawable.brand4,R.drawable.brand5,R.drawable.brand6,R.drawable.brand7,R.drawable.brand8,R.drawable.brand9,
            R.drawable.brand10,R.drawable.brand11,R.drawable.brand12,R.drawable.brand13};

    /**
     * findView must run before setListener and initData, since both use life_list.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_layout);
        findView();
        setListener();
        backPage();
        initData();

    }

    @Override
    public void findView() {
        life_list = (ListView) findViewById(R.id.life_list);

    }

    @Override
    public void setListener() {
        life_list.setOnItemClickListener(this);

    }

    private void initData() {
        new Thread() {
            public void run() {
                // what stays 0 if the fetch or the parse throws. The handler still builds the
                // adapter in that case.
                Message msg = new Message();
                try {
                    InputStream inStream = getClass().getClassLoader().getResourceAsStream(
                            "getBrand.xml");
                    // getMusicName is called here with the brand template getBrand.xml.
                    String past_brand = UserServiceHelper.getMusicName(inStream);
                    msg.what = 1;
                    msg.obj = getJSON(past_brand);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();


    }

    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only a successful reply replaces list; a failed one leaves it as it was.
            if (msg.what == 1) {

                list = (List<HashMap<String, String>>) msg.obj;
            }
            // The brands shown are built in, so the list is set even when the request fails.
            lifeAdapter = new LifeAdapter(LifeActivity.this);
            life_list.setAdapter(lifeAdapter);

        }

    };

    /**
     * Reads RspMessage.Head and then the array under Body.brandList keyed by the server's class
     * name. Each entry yields a map with "brandName" and "brandId" as strings. A missing top-level
     * part throws to initData.
     */
    private List<HashMap<String,String>> getJSON(String path) throws Exception {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        JSONObject jo = new JSONObject(path);
        JSONObject rspMessage = jo.getJSONObject("RspMessage");
        JSONObject head = rspMessage.getJSONObject("Head");
        String returnCode = head.getString("returnCode");
        String returnMessage = head.getString("returnMessage");
        JSONObject body = rspMessage.getJSONObject("Body");
        JSONObject brandList = body.getJSONObject("brandList");
        JSONArray brandVOs = brandList.getJSONArray("com.qthd.deal.server.client.vo.BrandVO");
        // The loop has no braces; its body is the single try statement, so an entry that fails to
        // parse is dropped without notice.
        for (int i = 0; i < brandVOs.length(); i++)
            try {
                JSONObject brand = brandVOs.getJSONObject(i);
                String brandName = brand.getString("brandName");
                String brandId = brand.getString("brandId");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("brandName", brandName);
                map.put("brandId", brandId);
                list.add(map);
            } catch (Exception e) {
            }
        return list;
    }

    /**
     * position comes straight from the ListView, so it ranges over 0 to 12, matching getCount.
     * putLong widens the int id to long under the key "brandId".
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Defaults to false when the flag was never saved, which sends the user to MainActivity.
        boolean isEnterMain = SPUtil.getInstance(this).getboolean("isEnterMain", false);
        if (isEnterMain == true) {
            Intent intent = new Intent(this,WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("brandId", brand_ids[position]);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "\u8bf7\u5148\u6ce8\u518c\u6216\u767b\u9646",
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this,MainActivity.class);
            // CLEAR_TOP finishes any activities above an existing MainActivity in this task and
            // brings that instance forward, rather than adding another on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public void backPage() {
        ImageView back = (ImageView) findViewById(R.id.life_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeCurrentActivity();

            }

        });
    }

    /**
     * Backed only by brand_images, so the row count is always 13 and does not depend on the
     * fetched list. getItem returns a drawable resource id and getItemId returns the position.
     */
    class LifeAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public LifeAdapter(Context context) {
            super();
            this.mContext = context;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return brand_images.length;
        }

        @Override
        public Object getItem(int position) {
            return brand_images[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already has its ViewHolder in the tag, set when it was first
            // inflated, so only the image needs resetting. This avoids a findViewById call per
            // row.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.life_list_item, null);
                holder = new ViewHolder();
                holder.brand_img = (ImageView) convertView.findViewById(R.id.brand_img);
                convertView.setTag(holder);
            }
            holder.brand_img.setImageResource(brand_images[position]);
            return convertView;
        }

    }

    /**
     * Caches the row's ImageView so recycled rows skip the lookup in getView.
     */
    class ViewHolder {
        private ImageView brand_img;
    }

}
