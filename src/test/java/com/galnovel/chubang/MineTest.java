/*
 * Exercises Mine and the screens it opens, each test logging in a fresh user and checking both the
 * screen and what the shop server then holds, through serverUser and serverData. The avatar test
 * points Mine's static path at the emulated external storage and registers DeviceMedia under the
 * MediaStore authority, so the camera intent's file output can be resolved. It then feeds the
 * camera result and the crop result back by hand and follows the upload to the server and through
 * a fresh login.
 */
package com.galnovel.chubang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galnovel.application.Apps;
import com.galnovel.bean.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The mine page and the screens it opens: nickname, avatar, exit, address, favourites, feedback, about. */
public class MineTest extends ShopTestSupport {

	/**
	 * The device's media scanner, which Android asks to scan a camera intent's file:// output of an
	 * app that targets an sdk before 30: it knows the file by its own path.
	 */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Whatever method is asked for, the reply carries arg turned into a file uri under
		 * EXTRA_STREAM, so the file maps back to its own path.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The remaining operations hold no data: they return null or 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Mine as the mine tab holds it (the tab's content is started by hand under Robolectric). */
	static Mine mine() {
		// Started directly as an activity rather than through the tab host.
		return start(Mine.class);
	}

	/** The user as the server now holds it (its login answer). */
	static JSONObject serverUser(User user) {
		// This logs in with PASSWORD, so it works only for users created with it; optJSONObject
		// yields null if the reply has no "user", for example after a refused login.
		return AccountTest.login(user.phone, PASSWORD).optJSONObject("user");
	}

	static void setNickname(Mine mine, String name) {
		// Tapping the name opens the dialog; its view is the EditText, and the positive button
		// sends the name.
		click(mine.nameview);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void nicknameShortRefusedOtherwiseStoredWithItsToast() throws Exception {
		User user = loginFreshUser();
		Mine mine = mine();
		// A new user's shown name is their phone, as the server stores it.
		assertEquals(user.phone, mine.nameview.getText().toString());
		// This value is refused without reaching the server, so the server's name is still the
		// phone.
		setNickname(mine, "小明a");
		assertEquals("请输入正确昵称", ShadowToast.getTextOfLatestToast());
		assertEquals(user.phone, serverUser(user).getString("name"));

		setNickname(mine, "小明同学");
		// The success toast follows the server's answer, so the test waits for it before reading
		// the name back.
		waitForToast("修改信息成功");
		assertEquals("小明同学", mine.nameview.getText().toString());
		assertEquals("小明同学", serverUser(user).getString("name"));
	}

	@Test
	public void avatarFromTheCameraIsUploadedStoredAndKeptAfterLogin() throws Exception {
		User user = loginFreshUser();
		// The device's sdcard, where Mine keeps the cropped head.
		File sdcard = new File(Environment.getExternalStorageDirectory(), "chubang");
		// path is a private static field, set by reflection before Mine starts. The trailing "/"
		// lets a file name be appended, and head.jpg is later read from this folder.
		Field path = Mine.class.getDeclaredField("path");
		path.setAccessible(true);
		path.set(null, sdcard.getPath() + "/");
		// External storage must report mounted for the photo file to be written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider above under MediaStore.AUTHORITY.
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);

		Mine mine = mine();
		click(mine.headview);
		// The popup is found as the application's latest popup window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(popup.findViewById(R.id.btn_take_photo));
		IntentForResult camera = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The uri the camera was told to write to; a 150 by 150 red JPEG is written at its path,
		// as a camera would.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera result carries no data; the crop that follows must then open the same uri.
		shadowOf(mine).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(shot, crop.intent.getData());
		// The crop result hands the bitmap back under "data".
		shadowOf(mine).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		// Upload and profile update are both asynchronous, so the test waits for the new url and
		// for the success toast together.
		waitFor(() -> Apps.user.img != null && !Apps.user.img.isEmpty() && "修改信息成功".equals(ShadowToast.getTextOfLatestToast()));
		String url = Apps.user.img;
		// The server must end up storing the same url.
		waitFor(() -> url.equals(serverUser(user).optString("img")));
		try (InputStream in = new URL(url).openStream()) {
			// The bytes served at the url equal the saved head.jpg, so what was uploaded is
			// exactly the stored cropped head.
			assertArrayEquals(Files.readAllBytes(new File(sdcard, "head.jpg").toPath()), in.readAllBytes());
		}

		// Logging out and in through the screen shows that img comes back from the server, not
		// from memory.
		Apps.user = null;
		LoginActivity login = start(LoginActivity.class);
		login.mobile.setText(user.phone);
		login.password.setText(PASSWORD);
		click(login.login);
		waitFor(() -> Apps.user != null);
		assertEquals(url, Apps.user.img);
	}

	@Test
	public void exitForgetsCredentialsAndFinishesTheApp() {
		loginFreshUser();
		MainActivity main = start(MainActivity.class);
		// Credentials are stored first, so exit has something to clear.
		main.getSharedPreferences("user", 0).edit().putString("username", Apps.user.phone).putString("userpass", PASSWORD).commit();
		Mine mine = mine();
		click(mine.exit);
		// The default "-" tells a missing key from an empty value: reading "" means exit stored
		// empty strings rather than removing the keys.
		assertEquals("", main.getSharedPreferences("user", 0).getString("username", "-"));
		assertEquals("", main.getSharedPreferences("user", 0).getString("userpass", "-"));
		assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		// Exit finishes MainActivity as well, not only Mine.
		assertTrue(main.isFinishing());
	}

	@Test
	public void addressLoadsTheSavedOneAndModifiesIt() throws Exception {
		User user = loginFreshUser();
		call("addressAdd", new JSONObject().put("userid", user.id).put("name", "张三").put("phone", "13911112222")
				.put("location", "北京市东城区").put("address", "东长安街1号").put("longitude", LNG).put("latitude", LAT));
		Mine mine = mine();
		click(mine.address);
		Address address = (Address) startNext(mine);
		// The button reading "修改" is the sign that the saved address has loaded.
		waitFor(() -> "修改".equals(address.right_btn.getText().toString()));
		assertEquals("张三", address.nameTextView.getText().toString());
		assertEquals("13911112222", address.phoneTextView.getText().toString());
		assertEquals("北京市东城区", address.addressTextView.getText().toString());
		assertEquals("东长安街1号", address.addressDeatilsTextView.getText().toString());

		address.addressDeatilsTextView.setText("王府井大街8号");
		click(address.right);
		waitForToast("修改成功");
		JSONArray saved = serverData("addressGet", user);
		// Saving edits the one address in place; the count stays at 1.
		assertEquals(1, saved.length());
		assertEquals("王府井大街8号", saved.getJSONObject(0).getString("address"));
		assertEquals("张三", saved.getJSONObject(0).getString("name"));
	}

	@Test
	public void addressAddedWhenNoneSavedThenSavingAgainModifiesIt() throws Exception {
		User user = loginFreshUser();
		Address address = start(Address.class);
		// This waits until the phone field is filled in from the logged-in user.
		waitFor(() -> address.phoneTextView.length() > 0);
		assertEquals(user.phone, address.phoneTextView.getText().toString());
		// "保存" shows that no address is saved yet.
		assertEquals("保存", address.right_btn.getText().toString());
		address.nameTextView.setText("李四");
		address.addressTextView.setText("北京市东城区");
		address.addressDeatilsTextView.setText("东长安街1号");
		click(address.right);
		waitForToast("添加成功");
		assertEquals(1, serverData("addressGet", user).length());

		// A second save after the add must modify the address, not add another one.
		address.nameTextView.setText("王五");
		click(address.right);
		waitForToast("修改成功");
		JSONArray saved = serverData("addressGet", user);
		assertEquals(1, saved.length());
		assertEquals("王五", saved.getJSONObject(0).getString("name"));
		// The phone that was filled in is kept unchanged through both saves.
		assertEquals(user.phone, saved.getJSONObject(0).getString("phone"));
	}

	@Test
	public void favouritesListedAndARowOpensItsProduct() throws Exception {
		User user = loginFreshUser();
		call("favoriteAdd", new JSONObject().put("userid", user.id).put("shopid", "1").put("productid", "2"));
		call("favoriteAdd", new JSONObject().put("userid", user.id).put("shopid", "2").put("productid", "12"));
		// favoriteGets reloads Apps.collectList from the server asynchronously, hence the wait.
		Apps.favoriteGets();
		waitFor(() -> Apps.collectList.size() == 2);
		Mine mine = mine();
		click(mine.mycollect);
		MyCollect collect = (MyCollect) startNext(mine);
		ListAdapter rows = collect.listView.getAdapter();
		assertEquals(2, rows.getCount());
		// Row 1 is the second favourite added (shop 2, product 12), so rows follow the order the
		// favourites were added.
		View row = rows.getView(1, null, collect.listView);
		assertEquals("苹果汁", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("￥9", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		assertEquals("香蕉", ((TextView) rows.getView(0, null, collect.listView).findViewById(R.id.textView1)).getText().toString());

		// Tapping position 1 must start ProductDetails with that row's shop and product ids.
		collect.listView.performItemClick(row, 1, 1);
		Intent product = shadowOf(collect).getNextStartedActivity();
		assertEquals(ProductDetails.class.getName(), product.getComponent().getClassName());
		assertEquals("2", product.getStringExtra("shopid"));
		assertEquals("12", product.getStringExtra("productid"));
	}

	@Test
	public void feedbackRefusesEmptyThenSendsAndAboutOpensAndCloses() {
		loginFreshUser();
		Mine mine = mine();
		click(mine.feedback);
		Feedback feedback = (Feedback) startNext(mine);
		// Empty content is refused locally with a toast.
		click(feedback.right);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		feedback.content.setText("送货很快");
		click(feedback.right);
		waitForToast("感谢您的反馈");
		// A sent feedback closes its screen.
		assertTrue(feedback.isFinishing());

		click(mine.aboutus);
		AboutUs about = (AboutUs) startNext(mine);
		// AboutUs stays open until its left button is tapped.
		assertTrue(!about.isFinishing());
		click(about.left);
		assertTrue(about.isFinishing());
	}
}
