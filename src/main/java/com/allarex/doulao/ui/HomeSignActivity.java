/*
 * Shows a monthly sign-in calendar for the logged-in user and records today's sign-in. initData
 * fixes year, month and day from the clock and fills mLsit with the grid cells: "0" blanks for the
 * weekdays before day 1, then one cell per day. It also asks the server for that month's sign-in
 * dates. getSignRecord appends those dates to sinalist, and the adapter marks the matching cells.
 * next and last step the shown month and rebuild the same list. The sign button checks SignDao for
 * today's record before calling the sign-in endpoint through getResDate, which stores the record
 * locally on success. initData must run before initUi, because initUi uses the adapter and the
 * SignDao it creates.
 */
package com.allarex.doulao.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.utils.NetLink;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSignActivity extends BaseActivity {

    /**
     * Backing list read directly by the adapter. Blank lead cells hold "0" and the other cells
     * hold day numbers as strings.
     */
    private final List<String> mLsit = new ArrayList<String>();
    /**
     * First day of the shown month as unpadded "year-month-1", the form parsed by getWeek.
     */
    private String one;
    private int dayMaxNum = 0;
    private int year;
    private int month;
    private int day;
    private LinearLayout linear;
    private Button sing;
    private TextView show;
    private GridView myDate;
    private Button last;
    private Button next;
    private TextView skip;
    private ArrayList<HashMap<String, String>> alisttmp;
    /**
     * Rows keyed "sindate" holding a dash-separated year-month-day. They come from SignDao in
     * initUi and from the server in getSignRecord; the adapter reads only the day part.
     */
    private ArrayList<HashMap<String, String>> sinalist;
    private SignDao signDao;
    getDayNumAdapter getDayNumAdapter;
    /**
     * Set once in initData, so the sign-in check and the stored record always use the real current
     * date, not the month being shown.
     */
    Time nowTime = new Time();
    /**
     * True when initUi found today's record locally; the sign button then only closes the screen.
     */
    boolean is=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sign_activity);
        super.onCreate(savedInstanceState);
    }

    /**
     * Set true by next and false by last.
     */
    boolean nl = true;
    /**
     * Advances the shown month, wrapping month 12 to 1 and adding one to the year, then rebuilds
     * the grid the same way initData does.
     */
    public void next() {
        nl = true;
        month++;
        if (month > 12) {
            month = 1;
            year++;
        }
        // getCurrentMonthDay reads the month and year fields, so this must come after they are
        // updated.
        dayMaxNum = getCurrentMonthDay();
        // Asynchronous; the dates are appended to sinalist later, after the click handler has
        // cleared it.
        getSignRecord(String.valueOf(year), String.valueOf(month));
        mLsit.clear();
        one = year + "-" + month + "-1";
        // getWeek counts Monday as 1, so subtracting 1 gives the number of blanks. If day 1 is a
        // Wednesday, getWeek gives 3, week is 2, and the list starts "0", "0", "1".
        int week = getWeek(one) - 1;
        for (int i = 0; i < week; i++) {
            mLsit.add(i, "0");
        }
        for (int i = 0; i < dayMaxNum; i++) {
            mLsit.add(i + week, i + 1 + ""); // 主体数据加载完毕
        }
        getDayNumAdapter.notifyDataSetChanged();
        show.setText(month + "月签到");
    }

    /**
     * Mirror of next: month 1 wraps to 12 and the year drops by one.
     */
    public void last() {
        nl = false;
        month--;
        if (month < 1) {
            month = 12;
            year--;
        }
        dayMaxNum = getCurrentMonthDay();
        getSignRecord(String.valueOf(year), String.valueOf(month));
        mLsit.clear();
        one = year + "-" + month + "-1";
        int week = getWeek(one) - 1;
        for (int i = 0; i < week; i++) {
            mLsit.add(i, "0");
        }
        for (int i = 0; i < dayMaxNum; i++) {
            mLsit.add(i + week, i + 1 + ""); // 主体数据加载完毕
        }
        getDayNumAdapter.notifyDataSetChanged();
        show.setText(month + "月签到");
    }

    @Override
    protected void initData() {
        getLoginUser();
        signDao = new SignDao(this);
        signDao.open();
        nowTime.setToNow();
        year = nowTime.year;
        // Time.month is zero-based, so adding 1 gives the 1..12 month used in every date string
        // here.
        month = nowTime.month + 1;
        day = nowTime.monthDay;

        getSignRecord(String.valueOf(year), String.valueOf(month));

        mLsit.clear();
        one = year + "-" + month + "-1";
        int week = getWeek(one) - 1;
        for (int i = 0; i < week; i++) {
            mLsit.add(i, "0");
        }
        // Reads the year and month set above, so it cannot move before them.
        dayMaxNum = getCurrentMonthDay();
        for (int i = 0; i < dayMaxNum; i++) {
            mLsit.add(i + week, i + 1 + ""); // 主体数据加载完毕
        }
        getDayNumAdapter = new getDayNumAdapter(getApplication());
    }

    @Override
    protected void initUi() {
        // A value of 1 keeps the screen open even when today is already signed in; any other
        // value, including the default 0, closes it.
        int intentflag = getIntent().getIntExtra("MyActivity",0);
        linear = (LinearLayout) findViewById(R.id.linear);
        sing = (Button) findViewById(R.id.sing);
        show = (TextView) findViewById(R.id.show);
        myDate = (GridView) findViewById(R.id.myDate);
        last = (Button) findViewById(R.id.last);
        next = (Button) findViewById(R.id.next);
        skip =(TextView) findViewById(R.id.skip);
        show.setText(month + "月签到");

        myDate.setFocusable(false);
        myDate.setClickable(false);
        // Looks up today's local record by the unpadded year-month-day string, the same form
        // getResDate stores.
        sinalist = signDao.findSinInfo(loginUser.getMyAuraId(), year + "-" + month + "-" + day, "0");
        if (sinalist.size() > 0) {
            sing.setText(getResources().getString(R.string.sign_title_on));
            is=true;
            if (intentflag != 1){
                finish();
            }
        }

        myDate.setAdapter(getDayNumAdapter);
    }

    @Override
    protected void initListener() {
        myDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                last();
                // Cleared after next or last returns, but before the asynchronous reply arrives,
                // so only the new month's dates end up in the list.
                sinalist.clear();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
                sinalist.clear();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeSignActivity.this.finish();
            }
        });
        sing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is) {
                    // Checks again with nowTime's year and month, so the result does not depend on
                    // which month is displayed.
                    sinalist = signDao.findSinInfo(loginUser.getMyAuraId(), nowTime.year + "-" + (nowTime.month + 1) + "-" + day, "0");
                    if (sinalist.size() > 0) {
                        finish();
                    } else {

                        // isHttp stays true while a sign-in request is in flight, so repeated taps
                        // send only one request.
                        if (!isHttp){
                            // Passes a zero-based index; getResDate adds 1 back when it builds the
                            // stored date.
                            getResDate(day-1);
                        }
                    }
                } else finish();
            }
        });
    }

    /**
     * Gives the number of days in the month, such as 28, 29, 30 or 31. Setting day 1 and then
     * rolling DATE by -1 wraps to the last day without changing the month.
     */
    private int getCurrentMonthDay() {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);//把日期设置为当月第一天
        a.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    /**
     * Maps Calendar's DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-first 1..7, so Sunday gives
     * 7 and six leading blanks. If parsing fails, c keeps the current time and today's weekday is
     * returned.
     */
    private int getWeek(String pTime) {


        int Week = 0;

        // Numeric fields in SimpleDateFormat parsing accept fewer digits, so unpadded months such
        // as "3" still parse with "MM".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();

        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week = 7;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week = 1;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week = 2;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week = 3;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week = 4;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week = 5;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week = 6;
        }
        return Week;
    }

    private boolean isHttp = false;
    /**
     * position is the zero-based day of the month; the stored record uses position + 1.
     */
    public void getResDate(final int position) {

        isHttp = true;
        NetLink Link = new NetLink(this, Request.Method.GET, "/AuraMesh_New/TastFlow/signin") {
            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("myAuraId", loginUser.getMyAuraId());
                return hashMap;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Resetting the guard lets the user tap sign again after a failure; the skip
                // control becomes visible.
                isHttp = false;
                sing.setText("签到失败");
                skip.setVisibility(View.VISIBLE);
                sing.setBackgroundResource(R.mipmap.sing_on);
            }

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    JSONObject jsonObject = null;
                    try {
                        // Expects a JSON object whose "message" text becomes the button label.
                        jsonObject = new JSONObject((String) response);

                        // Stores today in the same unpadded year-month-day form that findSinInfo
                        // searches. The last field joins year and month with no separator, for
                        // example "20243".
                        signDao.insertSinInfo(loginUser.getMyAuraId(), loginUser.getMyAuraId(), nowTime.year + "-" + (nowTime.month + 1) + "-" + (position + 1), "" + nowTime.year + (nowTime.month + 1));
                        // Fetches the month again so the new sign-in gets marked. The dates are
                        // appended without clearing, so a date can appear twice; that only marks
                        // the same cell again.
                        getSignRecord(String.valueOf(year), String.valueOf(month));
                        sing.setText(jsonObject.getString("message"));
                        sing.setBackgroundResource(R.mipmap.sing_on);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDiao("网络异常，请检查网络！");
                }
                // Reached after both the JSON success and failure paths, so the guard is always
                // released once a reply arrives.
                isHttp = false;
                skip.setVisibility(View.VISIBLE);
            }
        };
        Link.execute();
    }

    /**
     * The parameters shadow the year and month fields, so the request uses the values passed in.
     */
    private void getSignRecord(final String year, final String month) {

        NetLink netLink = new NetLink(this, Request.Method.GET, "/AuraMesh_New/AuraUser/getSignRecord") {
            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("myAuraId", loginUser.getMyAuraId());
                hashMap.put("year", year);
                hashMap.put("month", month);
                return hashMap;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("获取签到信息失败！");

            }

            @Override
            public void onResponse(Object response) {
                Log.e("DATA>>response>>", String.valueOf(response));
                if (response != null) {
                    try {
                        // Expects a JSON array of date strings. Each one is wrapped under
                        // "sindate" so it has the same shape as the rows from findSinInfo.
                        JSONArray sinaarray = new JSONArray((String) response);


                        for (int i = 0; i < sinaarray.length(); i++) {
                            String date = sinaarray.optString(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("sindate", date);
                            sinalist.add(hashMap);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getDayNumAdapter.notifyDataSetChanged();
                } else {
                    showDiao("网络异常，请检查网络！");
                }
            }
        };
        netLink.execute();

    }

    /**
     * Draws one cell per mLsit entry. The first seven cells also show a Monday-first weekday
     * label, and each signed day gets a marker background.
     */
    protected class getDayNumAdapter extends BaseAdapter {
        private Context mContext;

        public getDayNumAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mLsit.size();
        }

        @Override
        public Object getItem(int position) {
            return mLsit.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view for every cell and ignores convertView.
            View v = View.inflate(mContext, R.layout.date, null);
            TextView textWeek = (TextView) v.findViewById(R.id.textWeekDateMB);
            TextView textDay = (TextView) v.findViewById(R.id.textDayDateMB);

            switch (position) {
                case 0:

                    textWeek.setText("一");
                    break;
                case 1:
                    textWeek.setText("二");
                    break;
                case 2:
                    textWeek.setText("三");
                    break;
                case 3:
                    textWeek.setText("四");
                    break;
                case 4:
                    textWeek.setText("五");
                    break;
                case 5:
                    textWeek.setText("六");
                    break;
                case 6:
                    textWeek.setText("日");
                    break;
            }
            //星期的跟日期显示
            if (position < 7) {
                textWeek.setVisibility(View.VISIBLE);
                textWeek.setTextColor(getResources().getColor(R.color.theme_blue));
            } else textWeek.setVisibility(View.GONE);
            // The system month is formatted as two digits and parsed, so "03" compares equal to
            // the int field 3.
            SimpleDateFormat Dmonth = new SimpleDateFormat("MM");
            Date currTime = new Date();
            String curTime = Dmonth.format(currTime);
            // Blank cells parse to 0, which never matches a day of 1 or more.
            int lstDat=Integer.parseInt(mLsit.get(position));
            // Highlights today only while the shown month and year are the current ones.
            if (day == lstDat && month == Integer.parseInt(curTime) && year == nowTime.year) {
                textDay.setText(mLsit.get(position).toString());
                textDay.setBackgroundResource(R.mipmap.calendar_today);
            } else if (mLsit.get(position).toString().equals("0")) {
                textDay.setText("");
            } else textDay.setText(mLsit.get(position).toString());
            // Compares only the day part of each date, so sinalist must hold just the shown
            // month's dates. An entry ending in "-7" marks the cell showing 7.
            for (int i = 0; i < sinalist.size(); i++) {
                if (lstDat == Integer.parseInt((sinalist.get(i).get("sindate").toString().split("-")[2]))) {
                    textDay.setBackgroundResource(R.mipmap.calendar_on);
                    break;
                }
            }
            return v;
        }
    }

}
