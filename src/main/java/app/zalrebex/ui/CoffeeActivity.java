/*
 * Shows two product grids, each filled by its own background load: initData and initWorkData call
 * UserServiceHelper.getProduct with the bundled product.xml resource, turn the JSON reply into a
 * list of maps with parseProducts, and post it to a main-thread handler that stores it and binds
 * that grid's adapter. A tap on either grid checks the "isEnterMain" preference. When it is set,
 * the tapped row's nine fields go to ProductDetilActivity in a Bundle; otherwise a toast appears
 * and MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP. The one progress bar is hidden by the
 * first result to arrive, good or failed.
 */
package app.zalrebex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.adapter.CoffeetAdapter;
import app.zalrebex.adapter.ProductAdapter;
import app.zalrebex.ui.base.BaseActivity;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.UserServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoffeeActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private static  final String TAG = "CoffeeActivity";

    private GridView coffee_gridView, work_gridview;
    ProductAdapter productAdaoter;
    CoffeetAdapter coffeetAdapter;
    /**
     * Each list holds one HashMap per parsed product, all with the same nine string keys. The
     * grid's adapter is given this same list object, so grid position i is entry i here, which is
     * what the click listeners rely on.
     */
    List<HashMap<String, String>> list = null;
    List<HashMap<String, String>> workList = null;
    Context mContext;
    /**
     * Shared by both loads. The handler hides it on the first what 1, 2 or -1 message, so it can
     * disappear while the other grid is still empty.
     */
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coffee_layout);
        // findView must run before setListener, which attaches listeners to the grids it looks up;
        // in the other order both grid fields would still be null.
        findView();
        setListener();
        // The two loads run on separate threads, so either grid may be filled first. list and
        // workList stay null until their own message arrives.
        initData();
        initWorkData();
        backPage();

    }

    @Override
    public void findView() {
        coffee_gridView = (GridView) findViewById(R.id.coffee_gridview);
        work_gridview = (GridView) findViewById(R.id.work_gridview);
        bar = (ProgressBar) findViewById(R.id.loading_2);
    }

    @Override
    public void setListener() {
        // Both grid listeners follow the same steps and differ only in the list they read.
        // isEnterMain is read from SPUtil again on every tap, so a change to the flag made
        // elsewhere takes effect on the next tap without reopening this screen.
        coffee_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isEnterMain = SPUtil.getInstance(CoffeeActivity.this).getboolean("isEnterMain", false);
                if (isEnterMain) {
                    Intent detailIntent = new Intent(CoffeeActivity.this,
                            ProductDetilActivity.class);
                    Bundle bundle = new Bundle();
                    // list is only assigned in the handler, so indexing by position needs the
                    // what==1 message to have arrived first. Every key must be in the map or
                    // toString() throws; parseProducts only adds maps holding all nine keys.
                    bundle.putString("productId", list.get(position).get("productId")
                            .toString());
                    bundle.putString("proName", list.get(position).get("proName")
                            .toString());
                    bundle.putString("getScore", list.get(position).get("getScore")
                            .toString());
                    bundle.putString("marketPrice", list.get(position).get(
                            "marketPrice").toString());
                    bundle.putString("sdUnifiedPrice", list.get(position).get(
                            "sdUnifiedPrice").toString());
                    bundle.putString("brandId", list.get(position).get("brandId")
                            .toString());
                    bundle.putString("nuitName", list.get(position).get("nuitName")
                            .toString());
                    bundle.putString("nuitId", list.get(position).get("nuitId")
                            .toString());
                    bundle.putString("saveDir", list.get(position).get("saveDir")
                            .toString());
                    detailIntent.putExtras(bundle);
                    startActivity(detailIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "请先注册或登陆",
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CoffeeActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            }
        });
        work_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isEnterMain = SPUtil.getInstance(CoffeeActivity.this).getboolean("isEnterMain", false);
                if (isEnterMain) {
                    Intent detailIntent = new Intent(CoffeeActivity.this,
                            ProductDetilActivity.class);
                    Bundle bundle = new Bundle();
                    // Same fields as the coffee grid, but read from workList, which backs
                    // work_gridview.
                    bundle.putString("productId", workList.get(position).get("productId")
                            .toString());
                    bundle.putString("proName", workList.get(position).get("proName")
                            .toString());
                    bundle.putString("getScore", workList.get(position).get("getScore")
                            .toString());
                    bundle.putString("marketPrice", workList.get(position).get(
                            "marketPrice").toString());
                    bundle.putString("sdUnifiedPrice", workList.get(position).get(
                            "sdUnifiedPrice").toString());
                    bundle.putString("brandId", workList.get(position).get("brandId")
                            .toString());
                    bundle.putString("nuitName", workList.get(position).get("nuitName")
                            .toString());
                    bundle.putString("nuitId", workList.get(position).get("nuitId")
                            .toString());
                    bundle.putString("saveDir", workList.get(position).get("saveDir")
                            .toString());
                    detailIntent.putExtras(bundle);
                    startActivity(detailIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "请先注册或登陆",
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CoffeeActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);


                }
            }
        });

    }

    /**
     * Built during construction on the main thread, so the no-argument Handler is bound to the
     * main looper. handleMessage may therefore touch views even though every message is sent from
     * a worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // what 1 carries the initData result (coffee grid) and what 2 the initWorkData result
            // (work grid). A failed load arrives with what -1, hides the bar and shows a toast.
            if (msg.what == 1) {
                // msg.obj is the ArrayList that parseProducts returned. Keeping it in list is what
                // the coffee grid's click lookups index later.
                list = (List<HashMap<String, String>>) msg.obj;
                productAdaoter = new ProductAdapter(
                        CoffeeActivity.this, list);
                coffee_gridView.setAdapter(productAdaoter);
                bar.setVisibility(View.GONE);
                handler.sendEmptyMessage(0);

            } else if (msg.what == 2) {
                workList = (List<HashMap<String, String>>) msg.obj;
                coffeetAdapter = new CoffeetAdapter(
                        CoffeeActivity.this, workList);
                work_gridview.setAdapter(coffeetAdapter);
                bar.setVisibility(View.GONE);
                handler.sendEmptyMessage(0);
            } else if (msg.what == -1) {
                bar.setVisibility(View.GONE);
                Toast.makeText(CoffeeActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

        }
    };

    private void initData() {
        new Thread() {
            public void run() {
                // The Message is made before the try, so each call delivers exactly one message:
                // what 1 with the parsed list, or what -1 if getProduct or the top-level parsing
                // throws. The two loads differ only in the last getProduct argument, "2" here and
                // "1" in initWorkData.
                Message msg = new Message();
                try {
                    String product = UserServiceHelper.getProduct(
                            this.getClass().getClassLoader()
                                    .getResourceAsStream("product.xml"), "1", "100", "1", "2");
                    msg.what = 1;
                    msg.obj = parseProducts(product);

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                // Sent even after an exception, then with what -1.
                handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Works like initData but feeds the work grid: what 2 on success and -1 on failure, with "1"
     * as the last getProduct argument.
     */
    private void initWorkData() {
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String product = UserServiceHelper.getProduct(
                            this.getClass().getClassLoader()
                                    .getResourceAsStream("product.xml"), "1", "100", "1", "1");
                    msg.what = 2;
                    msg.obj = parseProducts(product);

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Takes the reply text, despite the parameter name. It expects RspMessage.Head and
     * RspMessage.Body.products, with the product array under its single array key. A missing
     * top-level key throws, and the caller turns that into a what -1 message.
     */
    private List<HashMap<String, String>> parseProducts(String path)
            throws Exception {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        JSONObject jo = new JSONObject(path);

        JSONObject rspMessage = jo.getJSONObject("RspMessage");
        JSONObject head = rspMessage.getJSONObject("Head");

        // The head and paging values are read and dropped. getString and getInt throw
        // JSONException when a key is absent, so these lines only require that the keys exist.
        head.getString("returnCode");
        head.getString("returnMessage");


        JSONObject body = rspMessage.getJSONObject("Body");
        body.getInt("page");
        body.getInt("pageSize");
        body.getInt("sumPage");

        JSONObject products = body.getJSONObject("products");

        // getJSONArray throws if the value is not an array. A reply whose products entry holds one
        // object instead of an array therefore fails the whole load with what -1.
        JSONArray product = products.getJSONArray("com.qthd.deal.server.client.vo.Product");
        for (int i = 0; i < product.length(); i++) {

            // Each product is parsed in its own try, so an entry lacking any of the ten keys read
            // below, brandName included, is logged and skipped while the others are kept. Example:
            // with three entries and the second missing saveDir, the list has two maps, and the
            // grid shows entries one and three at positions 0 and 1.
            try {
                JSONObject productJson = product.getJSONObject(i);
                String productId = productJson.getString("productId");
                String proName = productJson.getString("proName");
                String getScore = productJson.getString("getScore");
                String marketPrice = productJson.getString("marketPrice");
                String sdUnifiedPrice = productJson.getString("sdUnifiedPrice");
                // brandName must be present, but it is not stored in the map.
                productJson.getString("brandName");
                String brandId = productJson.getString("brandId");
                String nuitName = productJson.getString("nuitName");
                String nuitId = productJson.getString("nuitId");
                String saveDir = productJson.getString("saveDir");

                HashMap<String, String> map = new HashMap<String, String>();

                map.put("productId", productId);
                map.put("proName", proName);
                map.put("getScore", getScore);
                map.put("marketPrice", marketPrice);
                map.put("sdUnifiedPrice", sdUnifiedPrice);
                map.put("brandId", brandId);
                map.put("nuitName", nuitName);
                map.put("nuitId", nuitId);
                map.put("saveDir", saveDir);
                list.add(map);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // An empty array gives an empty list, so the grid is bound with no cells instead of the
        // load failing.
        return list;
    }


    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isEnterMain = SPUtil.getInstance(CoffeeActivity.this).getboolean("isEnterMain", false);
        if (isEnterMain) {
            Intent detailIntent = new Intent(CoffeeActivity.this,
                    ProductDetilActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("productId", list.get(position).get("productId")
                    .toString());
            bundle.putString("proName", list.get(position).get("proName")
                    .toString());
            bundle.putString("getScore", list.get(position).get("getScore")
                    .toString());
            bundle.putString("marketPrice", list.get(position).get("marketPrice")
                    .toString());
            bundle.putString("sdUnifiedPrice",
                    list.get(position).get("sdUnifiedPrice").toString());
            bundle.putString("brandId", list.get(position).get("brandId").toString());
            bundle.putString("nuitName", list.get(position).get("nuitName")
                    .toString());
            bundle.putString("nuitId", list.get(position).get("nuitId").toString());
            bundle.putString("saveDir", list.get(position).get("saveDir").toString());
            detailIntent.putExtras(bundle);
            startActivity(detailIntent);
        } else {
            Toast.makeText(getApplicationContext(), "请先注册或登陆",
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(CoffeeActivity.this, MainActivity.class);
            startActivity(intent);

        }
    }


    /**
     * The coffee_back image closes this screen through BaseActivity's closeCurrentActivity.
     */
    public void backPage() {
        ImageView back= (ImageView) findViewById(R.id.coffee_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeCurrentActivity();
            }
        });
    }

}
