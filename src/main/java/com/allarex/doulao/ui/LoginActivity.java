/*
 * Runs a phone-and-password sign-in screen. It reloads the phone numbers cached by earlier
 * successful logins and lets the user pick one from a drop-down list. It then posts the
 * credentials, two device identifiers and a "lat,lng" string to the login endpoint. The location
 * string starts from values saved in the "Location" preferences and is replaced whenever the
 * location callback delivers a fix. The server's integer "state" picks the outcome: 0 stores the
 * user, records the phone number, starts messaging and opens the main tabs; 1 marks the button as
 * a credentials mismatch; 2 opens a verification screen whose result comes back under request code
 * 100, the same code registration uses.
 */
package com.allarex.doulao.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.allarex.doulao.R;
import com.allarex.doulao.apater.LoginPhoneAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.LocationBase;
import com.allarex.doulao.server.MessageService;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UUID;
import com.allarex.doulao.utils.spUser;
import com.allarex.doulao.view.MyListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationBase.LocationMap so that locationBase can hand each new fix to getLocation.
 */
public class LoginActivity extends BaseActivity  implements LocationBase.LocationMap{
    private NetLink nl;
    private Button login;
    private TextView forget_pwd;
    private TextView register;
    private EditText name;
    private EditText pwd;
    /**
     * Holds "latitude,longitude" text that is sent as the "ll" parameter; preference reads and
     * getLocation overwrite it.
     */
    private String ll="";
    private MyListView phoneList;
    private ImageView phoneListopen;
    private LoginPhoneAdapter phoneAdapter;
    private ACache aCache;
    /**
     * True while the phone drop-down is shown; the arrow toggles it and choosing an item resets
     * it.
     */
    private Boolean is =false;
    /**
     * Phone numbers from past successful logins; the same instance backs phoneAdapter and is saved
     * under "phoneList" in aCache.
     */
    private JSONArray phoneArray;

    private LocationBase locationBase ;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login_activity);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initData() {
        getLoginUser();
        // aCache must exist before the phone list is read from it below.
        aCache=ACache.get(LoginActivity.this);

        locationBase=new LocationBase(mContext);
        // The fix arrives later through getLocation, so the line below uses the last saved
        // coordinates, giving "0,0" when none were saved.
        locationBase.mylocation(this);
        SharedPreferences preferences = getSharedPreferences(
                "Location", Context.MODE_PRIVATE);
		preferences.getString("myLocation", null);
      ll=  preferences.getString("lat", "0")+","+ preferences.getString("log", "0");

      phoneArray=aCache.getAsJSONArray("phoneList");

         // A missing cache entry becomes an empty array, so the adapter, the item click and the
         // duplicate check in Login always have a list.
         if(phoneArray==null){
             phoneArray=new JSONArray();
         }


        // The adapter wraps the same phoneArray that Login appends to, and initUi attaches it to
        // phoneList.
        phoneAdapter = new LoginPhoneAdapter(this, phoneArray);

    }
    @Override
    protected void initUi() {
        login = (Button) findViewById(R.id.login);
        forget_pwd = (TextView) findViewById(R.id.forget_pwd);
        register = (TextView) findViewById(R.id.register);
        name = (EditText) findViewById(R.id.name);
        pwd = (EditText) findViewById(R.id.pwd);
        phoneList = (MyListView) findViewById(R.id.phoneList);
        phoneListopen = (ImageView) findViewById(R.id.login_phoneListopen);
        showTitleIBtnLeft();
        setTitleCenterTxt("登录");
phoneList.setAdapter(phoneAdapter);

    }
    @Override
    protected void initListener() {
        this.forget_pwd.setOnClickListener(new View.OnClickListener() {
            private Intent fopwdActivity;
            public void onClick(View arg0) {
                fopwdActivity = new Intent(LoginActivity.this,
                        ForgetpwdActivity.class);
                LoginActivity.this.startActivity(fopwdActivity);

            }
        });
        this.register.setOnClickListener(new View.OnClickListener() {
            private Intent registerActivity;
            public void onClick(View arg0) {
                //注册
                registerActivity = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                // Request code 100 routes registration's result to onActivityResult, which can log
                // in straight away.
                LoginActivity.this.startActivityForResult(registerActivity,100);
            }
        });
        phoneListopen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap flips the drop-down between hidden and shown and swaps the arrow image
                // to match.
                if(is){
                    is=false;
                    phoneList.setVisibility(View.GONE);
                    phoneListopen.setImageResource(R.mipmap.login_down);
                }else{
                    is=true;
                    phoneList.setVisibility(View.VISIBLE);
                    phoneListopen.setImageResource(R.mipmap.login_up);
                }

            }
        });
        phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

         try {
             // The position indexes phoneArray directly, because the adapter was built over that
             // same array.
             name.setText(phoneArray.getString(position));
             is=false;
             phoneList.setVisibility(View.GONE);
             phoneListopen.setImageResource(R.mipmap.login_down);

         } catch (JSONException e) {
             e.printStackTrace();
         }
            }
        });
    }

    /**
     * Handles only the login id; if the phone or the password field is empty, nothing happens.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                if (name.getText().toString().length() != 0  && pwd.getText().toString().length()!=0) {
                    // Keeps the button from sending duplicate requests until onResponse or
                    // onErrorResponse makes it clickable again.
                    login.setClickable(false);
                    locationBase.mylocation(this);

                     SharedPreferences preferences = getSharedPreferences(
                            "Location", Context.MODE_PRIVATE);
					preferences.getString("myLocation", null);
                    // Unlike initData, this read falls back to fixed defaults, so with nothing
                    // saved ll becomes "30.552147,104.07338".
                    ll=preferences.getString("lat", "30.552147")+","+preferences.getString("log", "104.07338");
                    if(ll!=null||!ll.equals("")){
                        Login();
                    }

                }
            break;

            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Result 200 carries "phone" and "pwd" extras and logs in with them; result 300
                // logs in with whatever the fields already hold.
                if(resultCode==200){
                    name.setText(data.getStringExtra("phone"));
                    pwd.setText(data.getStringExtra("pwd"));
                    SharedPreferences  preferences = getSharedPreferences(
                            "Location", Context.MODE_PRIVATE);
                    ll=preferences.getString("lat", "30.552147")+","+preferences.getString("log", "104.07338");
                    if(ll!=null||!ll.equals("")){
                    Login();
                    }
                }
                if(resultCode==300){

                    SharedPreferences  preferences = getSharedPreferences(
                            "Location", Context.MODE_PRIVATE);
                    ll=preferences.getString("lat", "30.552147")+","+preferences.getString("log", "104.07338");
                    if(ll!=null||!ll.equals("")){
                        Login();
                    }
                }
                default:
                    break;
        }
    }

    /**
     * Sends the login request through a NetLink subclass: setParams supplies the form fields, and
     * the two callbacks handle the reply.
     */
    private void Login() {
        nl = new NetLink(this, Request.Method.POST, "/AuraMesh_New/Login/UserLogin_New") {

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mobile", name.getText().toString());
                map.put("password", pwd.getText().toString());
                // Sends two device identifiers with the credentials.
                map.put("uuid", UUID.getMyUUID(getBaseContext()));
                map.put("mei", UUID.getImei(getBaseContext()));
                map.put("ll", ll);
                return map;
            }

            @Override
            public void onResponse(Object response) {
                System.out.println("登录数据："+response);
                if (response != null) {
                    try {
                     // Casts the response to String. Text that is not JSON, or that lacks "state",
                     // lands in the catch, and the button is still made clickable again below.
                     JSONObject jsonObject=new JSONObject((String)response);
                        if(jsonObject.getInt("state")==0){
                            // Finishes the main-tab instance held in a static field, so only the
                            // one started next stays open.
                            if(MainTabActivity.MainTabActivity_2!=null){
                                MainTabActivity.MainTabActivity_2.finish();
                            }
                            Intent homeintent=new Intent(LoginActivity.this, MainTabActivity.class);
                            startActivity(homeintent);
                            spUser userPrefs = new spUser(getBaseContext());
                            // Stores the typed password together with the server's fields before
                            // the user is saved in slot 0.
                            jsonObject.put("pwd",pwd.getText().toString());
                            userPrefs.setUser(0,jsonObject);
                            boolean is=true;
                            // Appends the number only if it is not listed yet: with ["a","b"] and
                            // name "b" the loop breaks with is false and nothing is added, while
                            // name "c" is appended.
                            for(int i=0;i<phoneArray.length();i++){
                                if(phoneArray.get(i).equals(name.getText().toString())){
                                      is=false;
                                    break;
                                }else{
                                    is=true;
                                }
                            }
                            if(is){
                                phoneArray.put(name.getText().toString());
                            }
                            // Writes the list back so the next launch can offer the new number.
                            aCache.put("phoneList",phoneArray);
                            try {
                                String uid = userPrefs.getLoginUser().getMyAuraId();
                                // Starts the message service only when the saved user has a
                                // non-blank id.
                                if (uid != null && uid.trim().length() > 0)
                                    MessageService.initServer(LoginActivity.this, userPrefs.getLoginUser().getMyAuraId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        }

                        // State 1 relabels the button as a mismatch and listens for edits to undo
                        // that.
                        if (jsonObject.getInt("state") == 1) {
                            //手机号与密码不匹配
                            login.setText(getResources().getString(R.string.login_usermistake));
                            login.setBackgroundResource(R.mipmap.login_usermistake);
                            name.addTextChangedListener(watcher);
                            pwd.addTextChangedListener(watcher);
                        }

                    // The else branch covers every state except 2, so after states 0 and 1 the
                    // server message is also shown.
                    if(jsonObject.getInt("state")==2){
                        //需要审核 跳转至验证界面
                    Intent newintent =new Intent(LoginActivity.this, CodeActivity.class);
                        newintent.putExtra("state",1);
                        newintent.putExtra("name","绑定新设备");
                        // The server id goes to the verification screen, whose result returns
                        // under code 100 and can start a new login.
                        newintent.putExtra("myAuraId",jsonObject.getString("id"));
                    startActivityForResult(   newintent,  100);
                    }
                    else{ showDiao(jsonObject.getString("message"));}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
                 // Reached after any state and after a parse error, so the button is always
                 // re-enabled once a response arrives.
                 login.setClickable(true);

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure re-enables the button so the user can try again.
                login.setClickable(true);
                Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();

            }
        };
        nl.execute();
    }
    /**
     * Any edit to the phone or password field restores the normal login label and background after
     * a mismatch.
     */
    private TextWatcher watcher =new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            login.setText(getResources().getString(R.string.login));
            login.setBackgroundResource(R.drawable.login_loginbtn);

        }
    };
    @Override
    public void getLocation(BDLocation location) {
        // A null fix is ignored, so ll keeps its previous value.
        if(location!=null){
            ll=Double.toString(location.getLatitude())+","+Double.toString(location.getLongitude());
            locationBase.saveLocation(location);
        }


    }
}
