/*
 * Wraps the ECDevice messaging SDK in a lazily created singleton. initServer stores the context
 * and user id, then either starts SDK initialisation, which later calls onInitialized, or calls
 * onInitialized directly. onInitialized fills in the login parameters and logs in. Connection
 * results arrive in onConnectState, where error 175004 opens a re-login dialog. logout asks the
 * SDK to log out; onLogout then resets the state, drops the parameters and broadcasts
 * ACTION_LOGOUT. initServer must run first, because every callback uses the context it stores.
 */
package com.allarex.doulao.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.allarex.doulao.Listener.ChatReceiveListener;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.view.MyDialogView;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;

public class MessageService implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener, ECDevice.OnLogoutListener {

    private static MessageService sInstance;
    private Context mContext;
    private String userID;

    private ECInitParams.LoginMode mMode = ECInitParams.LoginMode.AUTO;

    public static final String ACTION_LOGOUT = "com.yuntongxun.ECDemo_logout";// 自定义注销action
    public static final String ACTION_SDK_CONNECT = "com.yuntongxun.Intent_Action_SDK_CONNECT";
    public static final String ACTION_KICK_OFF = "com.yuntongxun.Intent_ACTION_KICK_OFF";
    /**
     * Only written: set to CONNECTING before initialisation and back to CONNECT_FAILED on logout.
     */
    private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
    private ECInitParams mInitParams;

    public static MessageService getInstance() {

        if (sInstance == null) {
            sInstance = new MessageService();
        }
        return sInstance;

    }

    // 启动通讯服务，可在任意activity内调用,userID为本人登录账号
    public static void initServer(Context ctx, String userID) {
        // Each call overwrites the stored context and user id, so the most recent caller's context
        // receives dialogs and broadcasts.
        getInstance().mContext = ctx;
        getInstance().userID = userID;

        if (!ECDevice.isInitialized()) {
            getInstance().mConnect = ECDevice.ECConnectState.CONNECTING;
            ECDevice.initial(ctx, getInstance());
        } else {
            getInstance().onInitialized();
        }
    }

    // 当在另一个手机上登录后，收到该种类型通信的通知后调用
    public void allopatryLogin() {
        System.out.println("账号异地登陆！");
        // The stored context is cast to Activity, so it must be one. onSure starts LoginActivity
        // and finishes that activity, while onCancel ends the process.
        MyDialogView mdv = new MyDialogView((Activity) getInstance().mContext);
        mdv.setParms("兜捞", "当前账号已在其他设备登录", "其他设备登录2", "退出", "重新登录",
                new MyDialogView.MyDialogViewCallBack() {
                    @Override
                    public void onSure() {
                        Intent intent = new Intent(getInstance().mContext,
                                LoginActivity.class);
                        getInstance().mContext.startActivity(intent);
                        ((Activity) getInstance().mContext).finish();
                    }

                    @Override
                    public void onCancel() {
                        System.exit(0);
                    }
                }, null);
        mdv.setClicktodismiss(false);
        mdv.show_gray(new View(getInstance().mContext));

    }

    // 登出，在使用通讯服务的最高层调用即可
    public static void logout() {
        ECDevice.logout(getInstance());

    }

    @Override
    public void onInitialized() {
        // Existing parameters are reused unless they are null or empty; after onLogout they are
        // null, so a fresh set is built.
        if (mInitParams == null || mInitParams.getInitParams() == null
                || mInitParams.getInitParams().isEmpty()) {
            mInitParams = ECInitParams.createParams();
        }
        mInitParams.setUserid(getInstance().userID);
        mInitParams.setAppKey("YOUR_APP_KEY");
        mInitParams.setToken("YOUR_APP_TOKEN");
        mInitParams.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
        mInitParams.setMode(getInstance().mMode);
        mInitParams.setOnDeviceConnectListener(this);
        // A new ChatReceiveListener is attached on every login, bound to the current context.
        mInitParams.setOnChatReceiveListener(new ChatReceiveListener(getInstance().mContext));
        // 判断注册参数是否正确
        if (mInitParams.validate()) {
            System.out.println("开始登陆！");
            try {
                ECDevice.login(mInitParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("参数有错误！");
        }

    }

    @Override
    public void onError(Exception e) {
        // Initialisation failure calls unInitial and leaves mConnect unchanged.
        ECDevice.unInitial();
    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect(ECError ecError) {
        System.out.println("SDK与云通讯平台断开连接");
    }

    @Override
    public void onConnectState(ECDevice.ECConnectState ecConnectState, ECError ecError) {
        if (ecConnectState == ECDevice.ECConnectState.CONNECT_FAILED) {
            // 175004: 账号被踢下线
            if (ecError.errorCode == 175004) {
                // 账号异地登陆
                allopatryLogin();
            } else {
                // 连接状态失败
                System.out.println("连接状态失败");
            }
        } else if (ecConnectState == ECDevice.ECConnectState.CONNECT_SUCCESS) {
            // 登陆成功
            System.out.println("登陆成功！");
        }

    }

    @Override
    public void onLogout() {
        // 状态变更
        getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
        // Clearing and nulling the parameters makes the next onInitialized build them from
        // scratch.
        if (mInitParams != null && mInitParams.getInitParams() != null) {
            mInitParams.getInitParams().clear();
        }
        mInitParams = null;
        mContext.sendBroadcast(new Intent(ACTION_LOGOUT));
    }

}
