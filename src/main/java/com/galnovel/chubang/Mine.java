/*
 * Profile page shown as the third tab: it displays Apps.user's name and avatar, opens the account
 * sub-pages, renames the user, changes the avatar and logs out. The avatar flow runs from a popup
 * to the camera (request 2) or the gallery (request 1), then to cropPhoto (request 3). The cropped
 * bitmap from onActivityResult is written by setPicToView to head.jpg and shown rounded.
 * saveAvatar2 then uploads that file, and on success stores the returned url in Apps.user.img and
 * calls saveAvatar to post userid/head/name. Renaming posts the same JSON to the same URL through
 * saveAvatarNmae.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovel.application.Apps;
import com.galnovel.utils.ExitUtil;
import com.galnovel.utils.ImageUtil;
import com.galnovel.utils.UrlString;
import com.galnovel.view.SelectPicPopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mine extends FinalActivity  {

	/**
	 * FinalActivity binds each annotated field by id and routes its clicks to the public method
	 * named in click, so a handler's method name must match its annotation string.
	 */
	@ViewInject(id = R.id.left, click = "left")
	LinearLayout left;

	@ViewInject(id = R.id.myorder, click = "myorder")
	LinearLayout myorder;
	@ViewInject(id = R.id.address, click = "address")
	LinearLayout address;
	@ViewInject(id = R.id.mycollect, click = "mycollect")
	LinearLayout mycollect;
	@ViewInject(id = R.id.changepassword, click = "changepassword")
	LinearLayout changepassword;
	@ViewInject(id = R.id.feedback, click = "feedback")
	LinearLayout feedback;
	@ViewInject(id = R.id.aboutus, click = "aboutus")
	LinearLayout aboutus;
	@ViewInject(id = R.id.exit, click = "exit")
	TextView exit;

	@ViewInject(id = R.id.imageView2, click = "head")
	ImageView headview;
	@ViewInject(id = R.id.textView1, click = "name")
	TextView nameview;

	private SelectPicPopup spp;

	/**
	 * The name is fixed once, when the instance is constructed, as "IMG_" plus yyyyMMdd_HHmmss
	 * plus ".jpg". Every camera shot in this activity therefore writes to the same file.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	private String imgURL;// 图片路径

	// 裁剪后的头像
	private Bitmap head;
	/**
	 * setPicToView and saveAvatar2 each rebuild path + "head" + ".jpg", so the directory and file
	 * name must stay in step across both.
	 */
	private static String path = "/sdcard/chubang/";// sd路径
	private String fileName;
	private EditText ed;
	private Context context;
	private AjaxParams params;
	FinalHttp fh;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine);
		context=this;

		// A single EditText is reused for every rename dialog, which is why name() detaches it
		// from any previous parent before adding it again.
		ed = new EditText(this);
		// Reads Apps.user directly, so it must already be set when this activity is created.
		nameview.setText(Apps.user.name);
		ImageLoader.getInstance().displayImage(Apps.user.img,
				 headview);
		System.out.println("Apps.user==="+Apps.user.name);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void left(View v) {
		finish();
	}
	
	/***
	 * 更改昵称
	 * @param v
	 */
	public void name(View v) {
		// 输入框可能仍挂在上一次的对话框上
		if (ed.getParent() != null) {
			((ViewGroup) ed.getParent()).removeView(ed);
		}
		new AlertDialog.Builder(this).setTitle("请输入昵称").setView(ed)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// At least four characters are required: "abc" is rejected, "abcd" is
						// accepted. The local name is changed before the server answers, but the
						// label is only updated when the post succeeds.
						if(ed.getText().toString().length()>3){
						Apps.user.name = ed.getText().toString();
						saveAvatarNmae();
						}else{

							Toast.makeText(context, "请输入正确昵称", Toast.LENGTH_SHORT).show();
							
						}
						
					}
				}).setNegativeButton("取消", null).show();
	
		
	}

	// 我的订单
	public void myorder(View v) {
		Intent myorder = new Intent(context, MyOrder.class);
		startActivity(myorder);
	}

	// 收货地址管理
	public void address(View v) {
		Intent address = new Intent(context, Address.class);
		startActivity(address);
	}

	// 我的收藏
	public void mycollect(View v) {
		Intent mycollect = new Intent(context,MyCollect.class);
		startActivity(mycollect);
	}

	// 修改密码
	public void changepassword(View v) {
		Intent changepassword = new Intent(context, ChangePassword.class);
		startActivity(changepassword);
	}

	// 意见反馈
	public void feedback(View v) {
		Intent feedback = new Intent(context, Feedback.class);
		startActivity(feedback);
	}

	// 关于我们
	public void aboutus(View v) {
		Intent aboutus = new Intent(context, AboutUs.class);
		startActivity(aboutus);
	}

	// 头像
	public void head(View v) {
		// The page's root view is the anchor the popup is shown at, pinned to the bottom centre.
		View person = findViewById(R.id.person_page);

		// 实例化SelectPicPopupWindow
		spp = new SelectPicPopup(Mine.this, itemsOnClick);
		// 显示窗口
		spp.showAtLocation(person, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		// 使popwindow出现后的背景颜色是暗色
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the whole window while the popup is up; alpha is put back to 1.0 in the pop_layout
		// case of itemsOnClick.
		params.alpha = 0.5f;
		getWindow().setAttributes(params);

	}

	// 退出
	public void exit(View v) {
		// 获取Preference
		
		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE); 
	    //存入数据
	    SharedPreferences.Editor editor = settings.edit();
	    // 清除数据
	    editor.putString("username", "");
	    // Blanking both keys makes MainActivity's empty-username check skip autologin on the next
	    // launch.
	    editor.putString("userpass", "");
	 // 提交修改
	    editor.commit();
		// LoginActivity is started before the registered activities are closed, so the login
		// screen is what remains.
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
		ExitUtil.getInstance().exit();

	}

	// 此popWindow的单击事件

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent takeIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes straight to tempFile, so the photo is read back from that file
				// in request 2 rather than from the result intent.
				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));

				startActivityForResult(takeIntent, 2);
				break;
			case R.id.btn_pick_photo:
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request code 1 is routed in onActivityResult to crop the picked image's URI.
				startActivityForResult(intent, 1);

				break;
			// A tap on the popup's own layout restores full window opacity and closes it without
			// choosing a source.
			case R.id.pop_layout:
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1.0f;
				getWindow().setAttributes(params);

				spp.dismiss();

				break;
			default:
				break;
			}

		}
	};

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";

	}

	public void cropPhoto(Uri uri) {
		// Asks for a 1:1 crop box scaled to 150x150. With return-data set to true, the result
		// comes back as a bitmap under the extra "data", which request 3 reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match those used above: 1 is the gallery, 2 is the camera and 3 is the
		// crop.
		switch (requestCode) {

		case 1:// 本地

			// The gallery returns no data when the pick is cancelled, and then nothing is cropped.
			if (data != null) {
				cropPhoto(data.getData());// 裁剪相片
			}
			break;
		case 2:// 拍照，取消时没有照片可裁剪
			if (resultCode == RESULT_OK) {
				cropPhoto(Uri.fromFile(tempFile));
			}
			break;

		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				// The cropped bitmap is taken from the extras because cropPhoto asked for
				// return-data instead of an output file.
				head = extras.getParcelable("data");

				if (head != null) {
					/**
					 * 上传服务器代码
					 */
					System.out.println(head);
					try {
						setPicToView(head);// 保存在SD卡中
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setPicToView(Bitmap mBitmap) throws UnsupportedEncodingException, JSONException {

		// When external storage is not mounted, nothing is saved, shown or uploaded.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream out = null;
			File file = new File(path);
			file.mkdirs();// 创建文件夹

			 // The name is the same on every call, so each new avatar overwrites the previous
			 // head.jpg.
			 fileName = path+"head"+ ".jpg";// 图片名字
			System.out.println("-----图片名字" + fileName);
			try {
				out = new FileOutputStream(fileName);
				// Writes the JPEG at quality 100. The same file is then decoded again to build the
				// rounded preview and is what saveAvatar2 uploads.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
				
				System.out.println("调用saveAvatar方法");
				Bitmap bitmap = BitmapFactory.decodeFile(path+"head"+".jpg");
				Bitmap pic = ImageUtil.getRoundedCornerBitmap(bitmap);// 得到圆角头像
			    headview.setImageBitmap(pic);
                saveAvatar2();
			} catch (FileNotFoundException e1) {

				e1.printStackTrace();
			} finally {
				try {
					// 关闭流
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/*
	 * 上传图片
	 */
		private void saveAvatar2() throws JSONException, UnsupportedEncodingException {
			// The file is sent under the form field "files". The response is expected to carry a
			// "files" array whose first element holds "url".
			params = new AjaxParams();

			try {
				params.put("files", new File(path+"head"+".jpg"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			fh = new FinalHttp();
			fh.post(UrlString.url_updateHead, params, new AjaxCallBack() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(getApplicationContext(),
							"onFailure:" + strMsg, 100).show();
				}

				@Override
				public void onSuccess(Object t) {
					// getImgURL parses the same response into imgURL and shows a toast when no
					// file is listed; the block below parses it again on its own.
					getImgURL(t);// 获取urL
					System.out.println("后台返回==="+t.toString());
					
					try {
						JSONObject jsonObject=new JSONObject(t.toString());
						// Success is signalled only by the absence of an "err" key; the first
						// entry's url then becomes Apps.user.img before the profile update is
						// posted.
						if (!jsonObject.has("err")) {
							JSONArray data = jsonObject.getJSONArray(
									"files");
							String url = data.getJSONObject(0).getString("url");
							Apps.user.img=url;
							ImageLoader.getInstance().displayImage(url,
									 headview);
							// Chains into the profile update so the server stores the new avatar
							// url together with the current name.
							saveAvatar();//提交更改
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					


				}

				
			});
		
}
	
	/**
	 * 读取上传图片的地址（入库由 saveAvatar2 在设置 Apps.user.img 后完成）
	 * 
	 * @param t
	 */
	protected void getImgURL(Object t) {
		JSONObject json;
		try {
			json = new JSONObject(t.toString());
			// The failure toast fires when "files" is missing or its first slot is null or absent.
			// For example, {"files":[]} yields true from isNull(0), so it toasts.
			if (json.has("files")) {
				JSONArray list = json
						.getJSONArray("files");

				if (!list.isNull(0)) {
					JSONObject url = list.getJSONObject(0);
					imgURL = url.getString("url");

				} else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 修改用户头像
	 */
	@SuppressLint("ShowToast")
	private void saveAvatar() {
		// spp is set by head(), which starts the avatar flow that leads here; it is dismissed here
		// once the new url is known.
		spp.dismiss();
		AsyncHttpClient client = new AsyncHttpClient();// 提交服务器
		String url = UrlString.url_ChangeUserImgPath;
		JSONObject json = new JSONObject();
		try {
			// Sends the full profile (id, current img and name) on each call, because the same
			// endpoint serves both avatar and name changes.
			json.put("userid", Apps.user.id);
			json.put("head", Apps.user.img);
			json.put("name", Apps.user.name);
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		@SuppressWarnings("deprecation")
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json
					.toString()));
			// This UTF-8 entity, with content type application/json, is the body actually posted
			// by client.post.
			stringEntity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(context, url, stringEntity,
				"application/json", new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						System.out
								.println("修改头像err：" + errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("修改头像：" + response.toString());
						try {
							JSONObject jsonObject=new JSONObject(response.toString());
							// The server reports failure through an "err" key; any other JSON
							// object counts as success.
							if (jsonObject.has("err")) {
								Toast.makeText(Mine.this, "修改信息失败", Toast.LENGTH_SHORT).show();
							
							} else {
								Toast.makeText(Mine.this, "修改信息成功", Toast.LENGTH_SHORT).show();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}

				});
	}

	/**
	 * 修改用户昵称
	 */
	private void saveAvatarNmae() {
		// Posts the same payload to the same URL as saveAvatar. Unlike saveAvatar, it does not
		// touch the popup, and on success it refreshes the name label.
		AsyncHttpClient client = new AsyncHttpClient();// 提交服务器
		String url = UrlString.url_ChangeUserImgPath;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", Apps.user.id);
			json.put("head", Apps.user.img);
			json.put("name", Apps.user.name);
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		@SuppressWarnings("deprecation")
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			stringEntity = new StringEntity(json.toString(),
					"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(context, url, stringEntity,
				"application/json", new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						System.out
								.println("修改名字err：" + errorResponse);

					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("修改名字：" + response.toString());
						try {
							JSONObject jsonObject=new JSONObject(response.toString());
							
							if (jsonObject.has("err")) {
								Toast.makeText(Mine.this, "修改信息失败", Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(Mine.this, "修改信息成功", Toast.LENGTH_SHORT).show();
								// The label reads Apps.user.name, which name() already set before
								// the request went out.
								nameview.setText(Apps.user.name);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}

				});
	}


}
