/*
 * Lets the user bind an identity card by typing the card number and supplying a photo from either
 * the camera or the gallery, then uploads both in one POST. Tapping the image opens
 * Dialog_Capture. The resulting picture comes back through onActivityResult, which shows it and
 * records its local path in fileurl. submitBind reads that shared fileurl together with the typed
 * number. uploadMethod sends them and passes the parsed server reply to showFeedback, which on
 * success stores pending-review flags in UserSharedPrefs and closes the screen.
 */
package com.jalnerio.dginfinite.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.callback.BasePayHttpCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.db.UserSharedPrefs;
import com.jalnerio.dginfinite.model.Dialog_Capture;
import com.jalnerio.dginfinite.model.ProgressDialogManage;
import com.jalnerio.dginfinite.utils.ImageUtil;
import com.jalnerio.dginfinite.utils.ImageViewSize;
import com.jalnerio.dginfinite.utils.SDCardUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIdActivity extends BaseActivity implements View.OnClickListener{
	private EditText inputid_editT;
	private ImageView capture_imageV;
	private Button submit_btn,bar_back,btn_refresh;
	private TextView bar_title,hint_textV;
	/**
	 * Local path of the photo to upload. The camera branch sets it only when an SD card is
	 * detected, and the gallery branch sets it from the picked URI. submitBind refuses to send
	 * while it is null or empty.
	 */
	private String fileurl;
	private UserSharedPrefs usp;
	private ProgressDialogManage dialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindid);
		findViews();
		Init();
		BindListener();
	}
	
	private void BindListener() {
		capture_imageV.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		bar_back.setOnClickListener(this);
	}

	private void Init() {
		bar_title.setText("身份绑定");
		usp = new UserSharedPrefs(this);
		dialog = new ProgressDialogManage(this);
		btn_refresh.setVisibility(View.GONE);
	}
	
	private void findViews() {
		inputid_editT = (EditText) findViewById(R.id.inputid_editT);
		capture_imageV = (ImageView) findViewById(R.id.capture_imageV);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		bar_back = (Button) findViewById(R.id.bar_back);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		bar_title = (TextView) findViewById(R.id.bar_title);
		hint_textV = (TextView) findViewById(R.id.hint_textV);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据requestCode区分相机拍照和从相册选择
		if (resultCode == RESULT_OK) {
			Bundle mBundle = data.getExtras();
			Bitmap photo_show;
			// 声明对象
			BitmapUtils mBitmapUtils = new BitmapUtils(this);
			ImageViewSize mImageVsize = new ImageViewSize(this);
			
			hint_textV.setText("点击上方图片重新绑定");
			
			switch (requestCode) {
			// 点击采用相机拍照的方式，根据requestCode做处理，
			case 1996750928:
				// The camera result arrives as a bitmap under the "data" extra rather than as a
				// file, so SaveImage writes it out to get a path that can be uploaded.
				photo_show = (Bitmap) mBundle.get("data");// 获得相机拍照
				
				photo_show = mImageVsize.RotateImageSize(photo_show);
				
				capture_imageV.setImageBitmap(photo_show);
				SetImageView(capture_imageV);
				SaveImage(photo_show);
				break;
			// 点击采用从图库选择的方式，根据requestCode做处理，
			case 1996750929:
				Uri imageUri = data.getData();
				fileurl = getPathFromUri(imageUri);
			
				photo_show = getBitmapFromUri(imageUri);
				
				photo_show = mImageVsize.RotateImageSize(photo_show);
				
				capture_imageV.setImageBitmap(photo_show);
				SetImageView(capture_imageV);

				break;
			}
		}
	}

	// 根据URI获取本地path
	private String getPathFromUri(Uri imageUri) {
		String img_path = null;
		if (imageUri.toString().contains("content://")) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = managedQuery(imageUri, proj, null, null,
					null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			img_path = actualimagecursor
					.getString(actual_image_column_index);
		} else if (imageUri.toString().contains("file:///")) {
			img_path = imageUri.toString().replace("file://", "");
		}
		return img_path;
	}

	private Bitmap getBitmapFromUri(Uri imageUri) {
		Bitmap bitmap = null;
		// Any decoding failure is logged and swallowed, so callers get null instead of an
		// exception.
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
					imageUri);
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + imageUri);
			e.printStackTrace();
		}
		return bitmap;
	}


/*将相机拍摄的图片保存到SD卡*/
	private void SaveImage(Bitmap photo_show) {
		// Without an SD card nothing is written and fileurl is left unchanged, so a camera photo
		// alone will not pass the check in submitBind.
		if (!SDCardUtil.ExistSDCard()) { // 判斷是否有SD卡
			Toast.makeText(this, "检测不到SD卡", Toast.LENGTH_LONG).show();
		} else {
			// 产生新的时间戳作为文件名，保存到SD卡
			DateFormat dateFormat = new DateFormat();
			// The name is eight date digits, an underscore and six time digits, so captures within
			// the same second map to the same path.
			CharSequence temp = dateFormat.format("yyyyMMdd_kkmmss",
					Calendar.getInstance(Locale.CHINA));
			String fileName = temp + ".png";// 保存文件名
			// Makes sure the media directory exists before a path under it is used.
			SDCardUtil.creatFile(SDCardUtil.MEDIA_PATH);
			String filePath = SDCardUtil.MEDIA_PATH + fileName;

			fileurl = filePath;
			ImageUtil.saveBitmapToJPGE(photo_show, filePath);
		}
		
	}

	private void SetImageView(ImageView capture_imageV) {
		ImageViewSize isize = new ImageViewSize(this);
		isize.setSize(80,20,capture_imageV);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.submit_btn:
			if(hasNetBeforeCall()){
				submitBind();
			}
			break;
		case R.id.capture_imageV:
			Dialog_Capture capture = new Dialog_Capture(this);
			capture.createDialog();
			break;
		case R.id.bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void submitBind() {
		/*check input*/
		String idcard = inputid_editT.getText().toString().trim();
		// The number is trimmed first, so input made only of spaces is rejected here.
		if(idcard ==null || idcard.length()<=0){
			toast("请输入身份证号码");
			return;
		}
		if(fileurl ==null || fileurl.equals("")){
			toast("请拍摄身份证");
			return;
		}
		
		/*生成请求参数和 URI*/
		RequestParams params = new RequestParams();
		params.addBodyParameter("idcard", idcard);
		// Both values go in the request body, with the photo sent as a file part read from
		// fileurl.
		params.addBodyParameter("file", new File(fileurl));
		StringBuffer uri = new StringBuffer();
		uri.append(Constants.PAY_URL).append("/user/bindidcard");
		
		/*上传文件*/
		uploadMethod(params,uri.toString());
		
	}
	
	
	
	private void showFeedback(int resultcode,String msg) {
		switch(resultcode){
		// Result 1 marks the card as submitted and awaiting review in the stored preferences, then
		// closes this screen. Results 96 and 97 only show the server message, and any other code
		// shows nothing.
		case 1:
			toast(msg);
			usp.openEditor();
			usp.setIdcardflag("true");
			usp.setIdcardgrant("未审核");
			usp.closeEditor();
			FinishActivities();
			break;
		case 96:
			toast(msg);
			break;
		case 97:
			
			toast(msg);
			break;
		}
		
	}
	
	public void uploadMethod(RequestParams params,String url){
		BasePayHttpCallback http = new BasePayHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.POST,params , new RequestCallBack<String>(){

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog shown here is cancelled first in both onFailure and
				// onSuccess.
				dialog.CreateDialog(null, "正在上传，请稍后");
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.CancelDialog();
				
				// Code 0 shows the generic request-failure text. Code 901 opens the activity for
				// the com.view.my_action action and shows the time-error text. Code 902 is silent,
				// 404 shows the returned text, and anything else shows a generic upload-failed
				// toast.
				int code = arg0.getExceptionCode(); // 获取返回码
				switch (code) {
				case 0:
					toast(getResources().getString(R.string.request_failure));
					break;
				case 901:
					Intent intent = new Intent("com.view.my_action");
					startActivity(intent);
					toast(getResources().getString(R.string.time_error));
					break;
				case 902:
					break;
				case 404:
					
					toast(arg1);
					break;
				default:
					toast("上传失败");
					break;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				dialog.CancelDialog();
				// If the body is not JSON or lacks "result" or "message", the caught exception
				// leaves message null and the reply is dropped without any toast.
				int resultcode = 0;
				String message=null;
				try {
					JSONObject obj  = new JSONObject(result);
					resultcode = obj.getInt("result");
					message = obj.getString("message");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(message!=null){
					showFeedback(resultcode,message);
				}
				
			}
			
		},mContext);
	}

	/**
	 * Left empty because the back button is handled directly in onClick.
	 */
	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}

	/**
	 * Called after a successful bind; here it only closes this activity.
	 */
	protected void FinishActivities() {
		this.finish();
	}

	
	
}
