/*
 * Asks the server for its current version record and compares it with the installed version name;
 * if they differ, shows an upgrade dialog. getNewVersion sends the user id, the app flag, the OS
 * and the local version through NetLink, and its response callback calls upgradeDialog. A "normal"
 * record gives a dismissible dialog; any other type blocks cancelling, and declining ends the
 * process. Both variants open the returned link in a VIEW intent.
 */
package com.allarex.doulao.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.utils.NetLink;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionDetection {
    private Context context;
    /**
     * Relative request path handed to NetLink.
     */
    private String url = "/AuraMesh_New/auraUA/getMyPreference";

    public VersionDetection(Context context) {
        this.context = context;
    }


    public void getNewVersion(final String myAuraId) {
        NetLink netLink = new NetLink(context, Request.Method.GET, url) {

            @Override
            public void onResponse(Object response) {
                JSONObject json;
                try {
                    // Expects a JSON string holding data.version with link, remark, type and
                    // version; any missing key throws JSONException, which is only logged, so no
                    // dialog appears.
                    json = new JSONObject((String) response);
                    JSONObject dataObject = json.getJSONObject("data");
                    JSONObject version = dataObject.getJSONObject("version");
                    String link = version.getString("link");
                    String remark = version.getString("remark");
                    String type = version.getString("type");
                    String version_code = version.getString("version");
                    String Code = getVersionCode(VersionDetection.this.context);
                    // Compares version names as plain strings, so any difference opens the dialog:
                    // a server value of "1.3" against an installed "1.2" does, and so does an
                    // older server value.
                    boolean theSame = version_code.equals(Code);
                    if (!theSame) {
                        upgradeDialog(remark, type, link);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", myAuraId);
                map.put("appFlag", "product");
                map.put("os", "android");
                map.put("version", getVersionCode(VersionDetection.this.context));

                return map;
            }

        };
        netLink.execute();
    }

    public void upgradeDialog(String remark, String type, final String link) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.upgrade_view, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        TextView version_content = (TextView) layout.findViewById(R.id.version_content);
        TextView noup = (TextView) layout.findViewById(R.id.noup);
        TextView okup = (TextView) layout.findViewById(R.id.okup);
        version_content.setText(remark);
        // The type "normal" makes the upgrade optional: the decline button is shown and only
        // closes the dialog. Any other type makes the dialog non-cancelable, and its decline
        // button ends the process with System.exit.
        if (type.equals("normal")) {
            noup.setVisibility(View.VISIBLE);
            noup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the download link with an ACTION_VIEW intent; the dialog stays open.
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            });
            dialog.show();
            // The inflated layout is set as the window's content after show().
            dialog.getWindow().setContentView(layout);

        } else {
            dialog.setCancelable(false);
            noup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.exit(0);
                }
            });
            okup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            });
            dialog.show();
            dialog.getWindow().setContentView(layout);
        }

    }

    /**
     * 获取当前版本号
     */
    public String getVersionCode(Context context) {
        // Returns the package's versionName, or "" if the lookup fails; this string is sent to the
        // server and compared with its reply.
        String versionCode = "";
        try {
            //---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
