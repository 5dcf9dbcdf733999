/*
 * Shows the member centre. Each time its view is created, it starts a LoginTask thread that clears
 * the SPUtils store, logs in again with the mobile number and password that LoginActivity saved,
 * writes the returned account fields back, and sends a message to the handler. The handler then
 * copies the name, points and cash from preferences into the text views. Seven image buttons each
 * open an activity through openNewActivity. Tapping the avatar offers the gallery or the camera;
 * onActivityResult passes either result to startPhotoZoom, and the crop comes back under
 * RESULT_REQUEST_CODE for getImageToView to display.
 */
package app.zalrebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.bean.Head;
import app.zalrebex.bean.LoginBody;
import app.zalrebex.bean.LoginMessage;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.SPUtils;
import app.zalrebex.util.Tool;
import app.zalrebex.util.UserServiceHelper;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心
 */
public class MembersFragment extends Fragment implements View.OnClickListener {
	
	private ImageView   members_my_order, members_recharge_record, members_consumer_details, members_music_collection;
			
	private ImageView members_cars_order, members_pay, members_information_changes;  //加电订单， 充值， 信息修改
	
	private TextView person_name, person_pointBalance, person_cashBalance;
	
	private static final String TAG = "MembersFragment";
	
	/**
	 * Name of the file in the external storage root where the camera writes the full photo;
	 * onActivityResult reads it back from there for cropping.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    // 请求码
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * onActivityResult matches each code: 0 for a gallery pick, 1 for a camera capture, 2 for the
     * cropped image.
     */
    private static final int RESULT_REQUEST_CODE = 2;
    private ImageView cleImageView;
    
    /**
     * Filled from preferences by the handler each time a login finishes.
     */
    String use_name, pointBalance, cashBalance;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// With a null parent, the root's layout attributes are not applied, and the view is
    	// returned to the framework without being attached here.
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.members_fragment, null);
        initView(view);
        setListener();
        
        // A new login thread starts on every onCreateView, so the balances are fetched again each
        // time the view is rebuilt.
        new Thread(new LoginTask()).start();
    	return view;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}

	private void initView(View view){
		person_name = (TextView) view.findViewById(R.id.person_name);
		person_pointBalance = (TextView) view.findViewById(R.id.pointBalance);
		person_cashBalance  = (TextView) view.findViewById(R.id.cashBalance);
		//人员头像
		cleImageView = (ImageView)view.findViewById(R.id.cleImageView);

		members_consumer_details = (ImageView) view.findViewById(R.id.members_consumer_details); //消费明细
		// members_pay is bound to R.id.members_recharge, and that is the id onClick matches to
		// open PayActivity.
		members_pay = (ImageView) view.findViewById(R.id.members_recharge); //充值
		members_my_order =  (ImageView) view.findViewById(R.id.members_my_order); //我的订单
		members_cars_order = (ImageView) view.findViewById(R.id.members_cars_order); //加电订单
		members_recharge_record = (ImageView) view.findViewById(R.id.members_recharge_record); //充值记录
		members_music_collection = (ImageView) view.findViewById(R.id.members_music_collection); //音乐收藏
		members_information_changes = (ImageView) view.findViewById(R.id.members_information_changes); //信息修改
	}
	
	public void setListener(){
		members_consumer_details.setOnClickListener(this);
		members_cars_order.setOnClickListener(this);
		members_pay.setOnClickListener(this);
		members_my_order.setOnClickListener(this);
		members_recharge_record.setOnClickListener(this);
		members_music_collection.setOnClickListener(this);
		members_information_changes.setOnClickListener(this);
		//设置头像
		cleImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

    @Override
    public void onClick(View v) {
    	// Each id maps to one activity; an id not listed here does nothing.
    	switch (v.getId()) {
    	case R.id.members_consumer_details:
        	openNewActivity(IntegralActivity.class);
			break;
    	case R.id.members_recharge:
    		openNewActivity(PayActivity.class);
			break;
    	case R.id.members_cars_order:
    		openNewActivity(TrackActivity.class);
			break;
    	case R.id.members_my_order:
    			openNewActivity(OrderDetailActivity.class);
    		break;
		case R.id.members_recharge_record:
    		openNewActivity(RechargeActivity.class);
			break;
		case R.id.members_music_collection:
			openNewActivity(CollectActivity.class);
			break;
		case R.id.members_information_changes:
			openNewActivity(CustomerActivity.class);
			break;
    	}
    }
    
    /**
     * 启动指定的activity
     * @param classActivity
     */
    private void openNewActivity(Class<?> classActivity){
    	// No extras are passed, so the target activity receives only its class.
    	Intent intent = new Intent(getActivity(), classActivity);
		startActivity(intent); 
    }

    private class LoginTask implements Runnable {
    	// 创建时取得，用户在登录返回前离开本页后仍可保存
    	private final Context context = getActivity().getApplicationContext();
    	@Override
    	public void run() {
  	       Message msg = Message.obtain();  
  	        try {
  	        	// The SPUtils store is cleared before the request, while the credentials are read
  	        	// afterwards from SPUtil, a separate helper.
  	        	SPUtils.clear(context);
  	        	InputStream inStream = getClass().getClassLoader().getResourceAsStream("login.xml");
  				// If nothing was ever saved, empty strings are sent for both credentials.
  				String login = UserServiceHelper.getLogin(inStream, SPUtil.getInstance(context).getString("mobilephone", ""),
  						SPUtil.getInstance(context).getString("password", ""));
  				parseLogin(login);
  				Log.e("=-=-=-=0-=", login);
  				SPUtils.put(context, "cardNo", loginBody.getcardNo());
				SPUtils.put(context, "user_name", loginBody.getcusName());
				SPUtils.put(context, "address", loginBody.getaddress());
				SPUtils.put(context, "pointBalance", loginBody.getpointBalance());
				SPUtils.put(context, "cashBalance", loginBody.getcashBalance());
				SPUtils.put(context, "fist", true);
  				// The message carries no data; its arrival only tells the handler to reread the
  				// values from preferences.
  				handler.sendMessage(msg);
  	        } catch (Exception e) {
  	            Log.e("MembersFragment", String.valueOf(e));
  	            handler.post(new Runnable() {
  	            	public void run() {
  	            		// By the time this runs, the fragment may have been detached, and
  	            		// getActivity() would then return null, so the toast is skipped.
  	            		if (isAdded()) {
  	            			Toast.makeText(getActivity(), "登陆失败,请检查账号或者密码", Toast.LENGTH_LONG).show();
  	            		}
  	            	}
  	            });
  	        }  
    	}  
    }
    
    /**
     * Same parsing as LoginActivity.parseLogin: it throws JSONException on any missing key, fills
     * newHead, loginBody and loginMessage for LoginTask to read, and returns the response
     * unchanged.
     */
    private String parseLogin(String response) throws JSONException {
    	JSONObject jo = new JSONObject(response);
    	JSONObject RspMessage = jo.getJSONObject("RspMessage");

    	JSONObject Head = RspMessage.getJSONObject("Head");
    	String returnCode = Head.getString("returnCode");
    	String returnMessage = Head.getString("returnMessage");
    	newHead = new Head(returnCode, returnMessage);
    	JSONObject Body = RspMessage.getJSONObject("Body");
    	String address = Body.getString("address");
    	String cusName = Body.getString("cusName");
    	String cashBalance = Body.getString("cashBalance");
    	String cardNo = Body.getString("cardNo");
    	String pointBalance = Body.getString("pointBalance");
    	loginBody = new LoginBody(address, cusName, cashBalance, cardNo, pointBalance);
    	loginMessage = new LoginMessage(newHead, loginBody);
    	
    	return response;

    }

    Head newHead = null;
	LoginMessage loginMessage = null;
	LoginBody loginBody = null;

	/**
	 * Created on the main thread along with the fragment, so handleMessage runs there. The isAdded
	 * check stops a late message from touching views after the fragment is detached.
	 */
	final Handler handler = new Handler(){  
	    @Override  
	    public void handleMessage(Message msg) {  
	    	if (!isAdded()) {
	    		return;
	    	}
	    	use_name = (String) SPUtils.get(getActivity(), "user_name", "");
	    	pointBalance = (String) SPUtils.get(getActivity(), "pointBalance", "");
	    	cashBalance = (String) SPUtils.get(getActivity(), "cashBalance", "");
	    	// The stored cash value is divided by 100 before display; for example, "12345" becomes
	    	// 123.45f and is shown as "123.45元".
	    	float cash = Float.valueOf(cashBalance)/100;
	    	person_name.setText(use_name);
	    	person_pointBalance.setText(String.valueOf(cash)+"元");
	    	person_cashBalance.setText(pointBalance+"积分");
	        super.handleMessage(msg);  
	    }  
	};  
	  
	//创建AlertDialog的构造器  
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private void showDialog(){  
		new AlertDialog.Builder(getActivity())  
				.setTitle("设置头像")  
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							break;
						case 1:
							
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (Tool.hasSdcard()) {
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}

							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})  
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					}  
				}).show();
	}


    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case CAMERA_REQUEST_CODE:
			// Only the camera branch checks resultCode; the gallery and crop branches rely on data
			// being non-null.
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			if (Tool.hasSdcard()) {
				File tempFile = new File(Environment.getExternalStorageDirectory(),
						IMAGE_FILE_NAME);
				// Reads back the fixed file that the capture intent was told to write to.
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
						Toast.LENGTH_LONG).show();
			}

			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				getImageToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 320×320. With return-data set to true, the bitmap comes
		// back in the result extras under "data", which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap is only shown in the avatar view and is not written anywhere.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			cleImageView.setImageDrawable(drawable);
		}
	}
    
}
