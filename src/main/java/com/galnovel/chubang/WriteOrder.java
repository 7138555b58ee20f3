/*
 * Order-confirmation screen that lists the cart items being bought with their totals, fills an
 * address form from the user's first saved address, and posts the order. onCreate runs init to
 * pick the items from the shared Apps.shopCartList according to the isOne and isEdit extras, shows
 * a loading dialog, starts the asynchronous address fetch, then computes the totals and builds the
 * order lines in jsonarray. On submit, a found address sends the order at once with its addressid;
 * otherwise the form is checked, saved as a new address by AddAddresss, and that reply calls
 * submitOrder. The map picker, opened by tomap, returns coordinates into Apps.lng and Apps.lat and
 * a location text through onActivityResult. Every request posts a JSON body with AsyncHttpClient,
 * and each reply is read as either an "err" message or a "data" array.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.adapter.AllOrderProductAdapter;
import com.galnovel.application.Apps;
import com.galnovel.bean.Jsonbean;
import com.galnovel.bean.Product;
import com.galnovel.utils.UrlString;
import com.galnovel.view.ListViewForScrollView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteOrder extends FinalActivity {


    /**
     * Shows how many entries are being ordered, set by getPrice.
     */
    @ViewInject(id = R.id.pro_number)
    TextView pro_numbe;
    /**
     * pro_price, pros_price and really_price all receive the same sum from getPrice, while peisong
     * is always set to ￥0.
     */
    @ViewInject(id = R.id.pro_price)
    TextView pro_price;
    @ViewInject(id = R.id.pros_price)
    TextView pros_price;
    @ViewInject(id = R.id.peisong)
    TextView peisong;
    @ViewInject(id = R.id.really_price)
    TextView really_price;
    /**
     * Tapping this row calls left(View), which closes the screen.
     */
    @ViewInject(click = "left", id = R.id.left)
    LinearLayout left;

    /**
     * Tapping this calls toSuccessOrder(View), the only entry point for placing the order.
     */
    @ViewInject(click = "toSuccessOrder", id = R.id.toSuccessOrder)
    TextView toSuccessOrder;
    private Jsonbean jsonbean;
    /**
     * Loading dialog shown in onCreate; only the getAddresss callbacks dismiss it.
     */
    private ProgressDialog myDialog = null;
    private Context context;
    @ViewInject(id = R.id.listView)
    ListViewForScrollView listView;
    /**
     * Adapter over shopCartList, feeding the order item list.
     */
    private AllOrderProductAdapter adapter;
    /**
     * Items shown on this screen; init either fills it with checked entries or replaces it with
     * the global cart list itself.
     */
    private List<Product> shopCartList;
    /**
     * Read from the intent in init; the order request takes its shop id from Apps.SHOPID instead.
     */
    private String shopid;
    /**
     * From the "isEdit" extra, default false; it picks checked-only versus whole-cart handling in
     * init, getPrice and getData.
     */
    private Boolean isEdit;
    /**
     * Id of the address sent with the order, set from the first entry of an address fetch or add
     * reply.
     */
    private String addressid;
    /**
     * Location text returned by the map picker and copied into ed_adress.
     */
    private String addressString;

    @ViewInject(id = R.id.editText1)
    EditText ed_name;
    @ViewInject(id = R.id.editText2)
    EditText ed_phone;
    @ViewInject(id = R.id.editText3)
    EditText ed_adress;
    @ViewInject(id = R.id.editText4)
    EditText ed_adress_more;
    /**
     * Opens the map picker through tomap(View).
     */
    @ViewInject(click = "tomap", id = R.id.tomap)
    ImageView tomap;
    private String adressInfo;
    private String datastring;
    /**
     * name, phone, adress and adress_more hold the form values, overwritten both by server replies
     * and by the trimmed form text in toSuccessOrder.
     */
    private String name;
    private String phone;
    private String adress;
    private String adress_more;
    /**
     * Whether a saved address exists; set by the address fetch reply and read by toSuccessOrder to
     * choose between saving and submitting.
     */
    private Boolean haveAddress;
    /**
     * Order lines as {productid, number} objects, filled by getData; it is appended to and never
     * reset, so getData must run once per screen.
     */
    private JSONArray jsonarray = new JSONArray();
    /**
     * From the "isOne" extra, default false; it takes precedence over isEdit in init and getData.
     */
    private Boolean isOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this has to precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Also binds the injected views, so init, which uses listView, has to come after this.
        setContentView(R.layout.activity_writeorder);
        context = this;
        // Created before init, which adds checked entries to it or swaps it for the global list.
        shopCartList = new ArrayList<Product>();

        // Must run before getPrice and getData, which read isEdit and isOne that init sets.
        init();
        // Shown before the request starts so the reply or failure can dismiss it; cancelable lets
        // the user close it early.
        myDialog = ProgressDialog.show(context, "", "加载中...", true);
        myDialog.setCancelable(true);

        // Asynchronous: getPrice and getData below run at once while the address request is still
        // in flight.
        getAddresss();
        getPrice();
        getData();
    }

    /**
     * Fetches the saved addresses and, when at least one exists, copies the first into the fields
     * and submits the order directly, without touching the form or the loading dialog.
     */
    private void tobuy() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlString.url_addressGet;

        JSONObject json = new JSONObject();
        try {
            json.put("userid", Apps.user.id);
            System.out.println(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpPost httppost = new HttpPost(url);
        StringEntity stringEntity = null;
        try {
            httppost.setEntity(new StringEntity(json.toString()));

            // The one-argument StringEntity uses the library's default charset; this entity is
            // what the post below sends.
            stringEntity = new StringEntity(json.toString());

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The handler is created on the UI thread, so loopj delivers these callbacks there and
        // they may touch views and start further requests.
        client.post(context, url, stringEntity, "application/json",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @SuppressLint("ShowToast")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        System.out.println("我的地址："+response.toString());

                        try {
                            // Re-parsing the reply text gives a separate JSONObject; a missing key
                            // anywhere below throws JSONException, which is only printed.
                            JSONObject jsonObject=new JSONObject(response.toString());
                            if(!jsonObject.has("err"))
                            {
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                // Only the first address in "data" is used; an empty array means
                                // the user has none saved.
                                if(jsonArray.length()>0)
                                {
                                    name=jsonArray.getJSONObject(0).getString("name");
                                    phone=jsonArray.getJSONObject(0).getString("phone");
                                    adress=jsonArray.getJSONObject(0).getString("location");
                                    adress_more=jsonArray.getJSONObject(0).getString("address");
                                    addressid=jsonArray.getJSONObject(0).getString("id");
                                    // Sends the order with the addressid just stored; haveAddress
                                    // is set only after this call returns, since the request
                                    // itself is asynchronous.
                                    submitOrder();
                                    haveAddress=true;
                                }else{
                                    haveAddress=false;
                                }
                            }
                            else {
                                Toast.makeText(context, jsonObject.getString("err"), 2000).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Fills jsonarray with one {productid, number} object per chosen cart entry for submitOrder to
     * send.
     */
    private void getData() {
        //如果是单个
        if(isOne){
            for (int i = 0; i <Apps.shopCartList.size(); i++) {
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("productid",Apps.shopCartList.get(i).product_id);
                    jsonObject.put("number",Apps.shopCartList.get(i).number);
                    jsonarray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return;
        }
        else
        {
            // With isEdit, only entries whose ischocked flag is set are added.
            if(isEdit){
                for (int i = 0; i <Apps.shopCartList.size(); i++) {
                    if(Apps.shopCartList.get(i).ischocked){
                        JSONObject jsonObject=new JSONObject();
                        try {
                            jsonObject.put("productid",Apps.shopCartList.get(i).product_id);
                            jsonObject.put("number",Apps.shopCartList.get(i).number);
                            jsonarray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
            else{
                // Otherwise the whole global cart is added.
                for (int i = 0; i <Apps.shopCartList.size(); i++) {
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("productid",Apps.shopCartList.get(i).product_id);
                        jsonObject.put("number",Apps.shopCartList.get(i).number);
                        jsonarray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }
        System.out.println("array=="+jsonarray.toString());

    }

    /**
     * Sums number times price per entry and writes the same total to three views. The count shown
     * is the number of entries, not the summed quantity: two entries with numbers "3" and "1" show
     * "共2件商品".
     */
    private void getPrice() {
        if(isEdit){
            pro_numbe.setText("共" + shopCartList.size() + "件商品");
            double allprice=0;
            for (int i = 0; i < shopCartList.size(); i++) {
                // Both number and price must parse as int; a value such as "12.5" throws
                // NumberFormatException. The product is computed in int, then added to the double,
                // so number "3" and price "12" add 36 and display as "￥36.0".
                int num=Integer.parseInt(shopCartList.get(i).number);
                allprice+=num*Integer.parseInt(shopCartList.get(i).price);

            }
            pro_price.setText("￥" + allprice);
            pros_price.setText("￥" + allprice);
            peisong.setText("￥" + 0);
            really_price.setText("￥" +allprice);

        }
        else{
            // Without isEdit the count and total come from the whole global cart, not from the
            // filtered shopCartList.
            pro_numbe.setText("共" + Apps.shopCartList.size() + "件商品");
            double allprice=0;
            for (int i = 0; i < Apps.shopCartList.size(); i++) {
                int num=Integer.parseInt(Apps.shopCartList.get(i).number);
                allprice+=num*Integer.parseInt(Apps.shopCartList.get(i).price);

            }
            pro_price.setText("￥" + allprice);
            pros_price.setText("￥" + allprice);
            peisong.setText("￥" + 0);
            really_price.setText("￥" +allprice);


        }
    }

    /**
     * Loads the user's saved addresses and fills the four fields from the first one, also ending
     * the loading dialog started in onCreate.
     */
    private void getAddresss() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlString.url_addressGet;

        JSONObject json = new JSONObject();
        try {
            json.put("userid", Apps.user.id);
            System.out.println(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpPost httppost = new HttpPost(url);
        StringEntity stringEntity = null;
        try {
            httppost.setEntity(new StringEntity(json.toString()));

            stringEntity = new StringEntity(json.toString());

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        client.post(context, url, stringEntity, "application/json",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // Dismissed on failure too, so the screen is never left behind the dialog;
                        // haveAddress is left unset here.
                        if (null != myDialog) {
                            myDialog.dismiss();
                        }
                    }

                    @SuppressLint("ShowToast")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        System.out.println("我的地址："+response.toString());

                        // Dismissed before parsing so a JSON error still clears the dialog.
                        if (null != myDialog) {
                            myDialog.dismiss();

                        }
                        try {
                            JSONObject jsonObject=new JSONObject(response.toString());
                            if(!jsonObject.has("err"))
                            {
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                if(jsonArray.length()>0)
                                {
                                    name=jsonArray.getJSONObject(0).getString("name");
                                    phone=jsonArray.getJSONObject(0).getString("phone");
                                    adress=jsonArray.getJSONObject(0).getString("location");
                                    adress_more=jsonArray.getJSONObject(0).getString("address");
                                    addressid=jsonArray.getJSONObject(0).getString("id");
                                    // Filling the form lets the user see the saved address;
                                    // toSuccessOrder later reads these fields back.
                                    ed_name.setText(name);
                                    ed_phone.setText(phone);
                                    ed_adress.setText(adress);
                                    ed_adress_more.setText(adress_more);

                                    haveAddress=true;
                                }else{
                                    // With no saved address, submitting will require the form to
                                    // be filled and saved first.
                                    haveAddress=false;
                                }
                            }
                            else {
                                // Any reply carrying "err" shows its text and leaves haveAddress
                                // as it was.
                                Toast.makeText(context, jsonObject.getString("err"), 2000).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Posts the user id to the cart endpoint; on success it refreshes the adapter over the list it
     * already holds, and the parsed "data" array does not feed it.
     */
    private void getPro() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlString.url_cartGet;

        JSONObject json = new JSONObject();
        try {
            json.put("userid", Apps.user.id);
            System.out.println(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpPost httppost = new HttpPost(url);
        StringEntity stringEntity = null;
        try {
            httppost.setEntity(new StringEntity(json.toString()));

            stringEntity = new StringEntity(json.toString());

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        client.post(context, url, stringEntity, "application/json",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @SuppressLint("ShowToast")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        System.out.println("获取购物车内容："+response.toString());

                        try {
                            JSONObject jsonObject=new JSONObject(response.toString());
                            if(!jsonObject.has("err"))
                            {
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                Toast.makeText(context, jsonObject.getString("err"), 2000).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    @SuppressWarnings("unused")
    public void left(View v) {

        // Closes the screen without placing an order.
        finish();
    }

    /**
     * Starts the address picker; request code 1000 is the one onActivityResult handles.
     */
    public void tomap(View v) {
        Intent address = new Intent(this, ClubDetailMyPubAddressActivity.class);
        startActivityForResult(address, 1000);
    }


    /**
     * Reads and trims the four fields. When no address is saved, all four must be non-empty and a
     * new address is saved first, and its callback then submits the order. Otherwise the order
     * goes straight out with the saved addressid.
     */
    @SuppressWarnings("unused")
    public void toSuccessOrder(View v) {
        // Reading back from the form replaces any values loaded from the server, so the fields
        // decide what a new address contains.
        adress = ed_adress.getText().toString().trim();
        adress_more = ed_adress_more.getText().toString().trim();
        name = ed_name.getText().toString().trim();
        phone = ed_phone.getText().toString().trim();


        // haveAddress must already be set by the address reply when this runs.
        if(!haveAddress) {
            // getText().toString() does not return null, so each test amounts to an emptiness
            // check, done in the order name, phone, location, detail; only the first empty one is
            // reported.
            if (!(name != null&&!name.equals(""))) {
                Toast.makeText(context, "请输入姓名", 2000).show();
            } else if (!(phone != null&&!phone.equals(""))) {
                Toast.makeText(context, "请输入电话", 2000).show();
            } else if (!(adress != null&&!adress.equals(""))) {
                Toast.makeText(context, "请输入地址", 2000).show();
            } else if (!(adress_more != null&&!adress_more.equals(""))) {
                Toast.makeText(context, "请输入详细地址", 2000).show();
            } else {
                // Saving the address is asynchronous; the order goes out from its reply, not from
                // here.
                AddAddresss();
            }
        }else{
            // On this path only addressid identifies the address, so edits made to the loaded
            // fields are not sent.
            submitOrder();
        }

    }

    /**
     * Reads the extras and chooses which cart entries this screen shows, then binds them to the
     * list.
     */
    private void init() {
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        // Missing extras default to false, which selects the whole-cart path.
        isEdit = intent.getBooleanExtra("isEdit", false);
        isOne = intent.getBooleanExtra("isOne", false);
        //如果是单个下单
        if(isOne){
            // For a single-item order the displayed list holds only the checked entries.
            for (int i = 0; i < Apps.shopCartList.size(); i++) {
                if(Apps.shopCartList.get(i).ischocked)
                {
                    shopCartList.add(Apps.shopCartList.get(i));
                }
            }

        }else{
            if (isEdit) {
                for (int i = 0; i < Apps.shopCartList.size(); i++) {
                    if (Apps.shopCartList.get(i).ischocked)
                        shopCartList.add(Apps.shopCartList.get(i));
                }
            } else {
                // Shares the global list object rather than copying it, so changes to
                // Apps.shopCartList show up in this screen's list.
                shopCartList = Apps.shopCartList;
            }

        }
        // The adapter holds whichever list init settled on.
        adapter = new AllOrderProductAdapter(context, shopCartList);
        listView.setAdapter(adapter);
        Apps.setListViewHeightBasedOnChildren(listView);

    }

    /**
     * Posts the order with the user id, Apps.SHOPID, the current addressid and the lines in
     * jsonarray. addressid has to be set beforehand by an address fetch or add reply.
     */
    private void submitOrder() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlString.url_submitOrder;

        JSONObject json = new JSONObject();
        try {
            json.put("userid", Apps.user.id);
            json.put("shopid", Apps.SHOPID);
            // If no address reply has set addressid, JSONObject.put with a null value removes the
            // key, so the request goes without it.
            json.put("addressid", addressid);
            // The array is nested as a JSON value, not as a string.
            json.put("data", jsonarray);
            System.out.println(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpPost httppost = new HttpPost(url);
        StringEntity stringEntity = null;
        try {
            // Every backslash is removed from the serialized text, so org.json's escaped slashes
            // such as \/ go out as /; any other escape inside a value also loses its backslash.
            String jsonstring=json.toString().replace("\\","");
            httppost.setEntity(new StringEntity(jsonstring));

            stringEntity = new StringEntity(jsonstring);

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        client.post(context, url, stringEntity, "application/json",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        // A failed order is only printed; the screen stays open and the cart is
                        // kept.
                        System.out.println("errorResponse："+errorResponse);
                    }

                    @SuppressLint("ShowToast")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            JSONObject jsonObject = new JSONObject(
                                    response.toString());
                            // On success the global shop id is reset to "-1" and the shared cart
                            // is cleared before the screen closes. A reply carrying "err" shows
                            // that text.
                            if (!jsonObject.has("err")) {
                                Apps.SHOPID="-1";
                                // When init shared the global list, this also empties the list the
                                // adapter is showing.
                                Apps.shopCartList.clear();
                                Toast.makeText(context, "下单成功~", 2000).show();
                                // Closing here returns to the previous screen with the global cart
                                // already empty.
                                finish();
                            } else {
                                Toast.makeText(context, jsonObject.getString("err"), 2000).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }


    /**
     * Saves the form as a new address, then submits the order with the id the server returns. Name
     * and phone are sent untrimmed from the fields, while location and address use the trimmed
     * values. The coordinates are Apps.lng and Apps.lat, the map picker's when one was chosen.
     */
    private void AddAddresss() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlString.url_addressAdd;

        JSONObject json = new JSONObject();
        try {
            json.put("userid", Apps.user.id);
            // These two read the raw field text, so any surrounding spaces are kept.
            json.put("name", ed_name.getText().toString());
            json.put("phone", ed_phone.getText().toString());
            // Global coordinates, replaced by the map picker's choice in onActivityResult when one
            // was made.
            json.put("longitude", Apps.lng);
            json.put("latitude", Apps.lat);
            json.put("location",adress);
            json.put("address",adress_more);

            System.out.println(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpPost httppost = new HttpPost(url);
        StringEntity stringEntity = null;
        try {
            httppost.setEntity(new StringEntity(json.toString()));

            // This entity, the one actually posted, is encoded as UTF-8 so non-ASCII names and
            // addresses reach the server intact.
            stringEntity = new StringEntity(json.toString(),"utf-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        client.post(context, url, stringEntity, "application/json",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @SuppressLint("ShowToast")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        System.out.println("新增地址："+response.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (!jsonObject.has("err")) {

                                // The reply returns the saved address; its first entry supplies
                                // the addressid used for the order.
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                if(jsonArray.length()>0)
                                {
                                    name=jsonArray.getJSONObject(0).getString("name");
                                    phone=jsonArray.getJSONObject(0).getString("phone");
                                    adress=jsonArray.getJSONObject(0).getString("location");
                                    adress_more=jsonArray.getJSONObject(0).getString("address");
                                    addressid=jsonArray.getJSONObject(0).getString("id");
                                    // Chains the order right after the address is saved, so a
                                    // single tap both saves and submits.
                                    submitOrder();
                                }else{
                                    // An empty "data" array means nothing was saved and no order
                                    // is sent.
                                    haveAddress=false;
                                }
                            }
                            else {
                                Toast.makeText(context, jsonObject.getString("err"), 2000).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("requestCode==========" + requestCode);
        System.out.println("resultCode==========" + resultCode);
        // Only request code 1000, from tomap, is handled; the result code is not checked, and a
        // non-null data decides.
        switch (requestCode) {
            case 1000:
                if (data != null) {
                    // The "lng" and "lat" extras must be numeric strings; Double.parseDouble
                    // throws on null or malformed text.
                    Apps.lng = Double.parseDouble(data.getStringExtra("lng"));
                    Apps.lat = Double.parseDouble(data.getStringExtra("lat"));
                    // Only the location field is filled from the picker; the detail field stays as
                    // typed.
                    addressString=data.getStringExtra("address");
                    ed_adress.setText(addressString);
                }
                break;
        }
        // The superclass call comes after the handling, and runs for every request code.
        super.onActivityResult(requestCode, resultCode, data);

    }


}
