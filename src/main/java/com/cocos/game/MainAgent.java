/*
 * Connects the game's channel-agent calls to HYSdk. Behaveious, Mai, Advert, Login and OnMessage
 * pass requests on to the SDK, and the one callback registered in onCreate turns SDK results back
 * into Accessor calls. onCreate starts SDK init, and Login polls initState on the main looper
 * until the INIT_SUCCESS callback sets it. onDestroy shuts the SDK down and cancels a pending
 * poll. Role reports and purchases read server and role details from Accessor.GetUserInfo each
 * time they are called.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hy.sdk.HYSdk;
import com.hy.sdk.HYSdkCallBack;
import com.hy.sdk.bean.HYLoginResult;
import com.hy.sdk.bean.HYPayInfo;
import com.hy.sdk.bean.HYRoleInfo;
import com.pellalix.Bean.BehaveiousInfo;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.AccessorIF;
import com.pellalix.channelagent.AdRequest;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.MaiRequest;
import com.pellalix.channelagent.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class MainAgent extends AccessorIF
{
    private static final String MainAgentLog = "MainAgent-log";
    /**
     * Written only by the INIT_SUCCESS callback and read by the Login poll. Nothing ever sets it
     * back to false, so a Login after init logs in on its first check.
     */
    private boolean initState = false;
    /**
     * Bound to the main looper, so the Login poll runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the latest Login poll so it can remove itself and onDestroy can cancel it. Each Login
     * call replaces it.
     */
    private Runnable runnable;
    @Override
    public void Behaveious(BehaveiousInfo info)
    {
        String type = info.type;
        Log.i(MainAgentLog,"执行一次查询Behaveious========" + type);

        // These four event types are sent to submitRoleInfo as role reports. Any other type is
        // sent as a tracked event built from its params.
        if (type.equals("RoleLogin") || type.equals("CreatRole") || type.equals("EnterServer") || type.equals("LevelUp"))
        {
            // 角色信息
            UserInfo userInfo = Accessor.GetUserInfo();
            HYRoleInfo roleInfo = new HYRoleInfo();
            // VIP level and game level are fixed values. The switch below always replaces the
            // default sub-type for the four types that reach this branch, e.g. LevelUp sends "3"
            // and EnterServer sends "4".
            roleInfo.setVipLevel(1);
            roleInfo.setServerId(userInfo.serverId.toString());
            roleInfo.setServerName(userInfo.serverName);
            roleInfo.setRoleId(userInfo.roleId.toString());
            roleInfo.setRoleName(userInfo.roleName);
            roleInfo.setRoleLevel(userInfo.level);
            roleInfo.setGameLevel("1");
            roleInfo.setSubType("2");
            switch (type) {
                case "RoleLogin":
                    roleInfo.setSubType("1");
                    break;
                case "CreatRole":
                    roleInfo.setSubType("2");
                    break;
                case "EnterServer":
                    roleInfo.setSubType("4");
                    break;
                case "LevelUp":
                    roleInfo.setSubType("3");
                    break;
            }
            Log.i(MainAgentLog,"执行一次查询submitRoleInfo" + type);

            HYSdk.getInstance().submitRoleInfo(MainActivity.Get(), roleInfo);
        }
        else
        {
            Map<String, Object> behaveiousMap = new HashMap<>();
            // A GameVersion param is not tracked. It sets the SDK game version instead, falling
            // back to "1.0.0" when its value is empty. Every other param becomes an event property
            // keyed by name, and a repeated key keeps its last value.
            for (BehaveiousInfo.ParamDTO param: info.param)
            {
                if(param.k.equals("GameVersion"))
                {
                    String gameVersion = "1.0.0";
                    if(!TextUtils.isEmpty(param.v)){
                        gameVersion = param.v;
                    }
                    HYSdk.getInstance().setGameVersion(gameVersion);

                }
                else
                {
                    behaveiousMap.put(param.k,param.v);
                }
            }
            // The event is tracked even when the map is empty, e.g. when GameVersion was the only
            // param.
            HYSdk.getInstance().trackEvent(type, behaveiousMap);
        }
    }

    @Override
    public void Mai(MaiRequest request)
    {
        UserInfo userInfo = Accessor.GetUserInfo();
        // The request's product id fills both product-id fields, and its order id fills both the
        // CP order id and the custom pass-through data.
        final HYPayInfo payInfo = new HYPayInfo();
        // The amount is multiplied by 100, rounded to whole cents and sent as a double's string,
        // e.g. 6 becomes "600.0" and 1.10 becomes "110.0".
        payInfo.setAmount(String.valueOf((double) Math.round(request.moneyAmount.doubleValue() * 100.0)));
        //商品id（商品表的商品id）
        payInfo.setProductId(request.productId);
        //google商品id
        payInfo.setGoogleProductId(request.productId);
        //cp订单号
        payInfo.setCpOrderId(request.orderId);
        payInfo.setProductName(request.productName);
        //游戏透传信息
        payInfo.setCustom(request.orderId);
        payInfo.setServerId(userInfo.serverId.toString());
        payInfo.setServerName(userInfo.serverName);
        payInfo.setRoleId(userInfo.roleId.toString());
        payInfo.setRoleName(userInfo.roleName);
        payInfo.setRoleLevel(userInfo.level);
        // Game level is fixed at "0" here, unlike "1" in role reports, and every order is marked
        // as non-test.
        payInfo.setGameLevel("0");
        payInfo.setTestOrder(false);

        // pay is posted to the UI thread of the activity from MainActivity.Get(), so it runs there
        // whatever thread Mai is called on.
        MainActivity.Get().runOnUiThread(new Runnable(){
            public void run() {
                HYSdk.getInstance().pay(MainActivity.Get(),payInfo);
            }
        });
    }

    @Override
    public void Advert(AdRequest request)
    {
        // Shows the ad named by the request's adFlag. Completion arrives later as SHOW_AD_SUCCESS
        // and is reported through Accessor.AdvertSuccess.
        HYSdk.getInstance().showAd(MainActivity.Get(), request.cfgAd.adFlag);
    }

    // 每秒检查一次初始化状态，初始化完成后再登录
    @Override
    public void Login()
    {
        // Checks initState at once, then every 1000 ms until it is true, and then calls the SDK
        // login once.
        runnable =new Runnable() {
            @Override
            public void run() {
                Log.i(MainAgentLog,"执行一次查询" + initState);
                if(initState){
                    // Drops any queued copy of the poll before logging in.
                    handler.removeCallbacks(runnable);
                    HYSdk.getInstance().login();
                }else{
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.post(runnable);
    }

    @Override
    public void logOut(){}

    @Override
    public void OnMessage(String msgCode,String msg)
    {
        Log.i(MainAgentLog,"执行一次查询OnMessage========" + msgCode);

        // Only the Account code is handled, by switching the SDK account. Any other code is only
        // logged.
        if(msgCode.equals("Account"))
        {
            //切换账号
            HYSdk.getInstance().changeAccount();
        }
    }

    @Override
    public void Init() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HYSdk.getInstance().setDebug(false);
        // Debug is switched off before init. This callback is the only route by which SDK results
        // reach the game.
        HYSdk.getInstance().init(MainActivity.Get(), new HYSdkCallBack() {
            @Override
            public void callback(int subCode, Object o) {
                switch (subCode) {
                    case HYSdkCallBack.INIT_SUCCESS: {
                        //初始化成功回调
                        initState = true;

                    } break;
                    case HYSdkCallBack.LOGIN_SUCCESS: {
                        // The SDK uid is used as both the uid and the account id of the login
                        // data.
                        HYLoginResult.DDTO data = ((HYLoginResult) o).getD();
                        String uid = data.getUid();
                        String token = data.getToken();
                        String accountName = data.getAccountName();
                        LoginData loginData = new LoginData();
                        loginData.SetUid(uid);
                        loginData.SetAccountId(uid);
                        loginData.SetToken(token);
                        //登录成功回调
                        Accessor.LoginCallBack(loginData);

                    } break;
                    // Only a successful payment is reported to the game. A failure is only logged
                    // with the callback object's text.
                    case HYSdkCallBack.PAY_SUCCESS: {
                        //支付成功回调
                        Accessor.MaiCheck(3);
                    } break;
                    case HYSdkCallBack.PAY_FAIL: {
                        //支付失败
                        Log.i("支付失败",o.toString());
                    } break;
                    case HYSdkCallBack.LOGOUT_SUCCESS: {
                        //登出回调
                        Accessor.OnLogOut();
                    } break;
                    // An ad is loaded once the ad module reports ready, so Advert can show it
                    // later.
                    case HYSdkCallBack.INIT_AD_SUCCESS: {
                        //请求加载广告
                        HYSdk.getInstance().loadAd(MainActivity.Get(), "YOUR_AD_UNIT_ID");
                    } break;
                    case HYSdkCallBack.SHOW_AD_SUCCESS: {
                        //广告观看完成回调
                        Accessor.AdvertSuccess();

                    } break;
                    case HYSdkCallBack.PRE_ORDER: {
                        Log.i(MainAgentLog,"执行一次查询PRE_ORDER========");
                        // The callback object is cast to String and forwarded as a
                        // pre-registered-user message. A non-string object would throw
                        // ClassCastException here.
                        Accessor.Message("pre-registeredUser",(String)o);
                    } break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to the SDK after the base class has handled them.
        HYSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HYSdk.getInstance().onDestroySdk();
        // Cancels the current Login poll, so it does not fire after the activity is destroyed.
        handler.removeCallbacks(runnable);
    }
}
