/*
 * Bridges the Android activity, the Cocos game script and one pluggable channel object of type
 * AccessorIF, all through static members. Singleton picks the channel class by name from manifest
 * meta-data or string resources, builds it by reflection, and falls back to DefaultChannel. Game
 * requests arrive as JSON strings, are parsed with the shared Gson and passed to the channel,
 * while activity lifecycle calls are forwarded unchanged. Replies reach the game by evaluating
 * NativeAgent script calls on the Cocos game thread, and Message drops them until Init has run.
 * onCreate leads to initGame, which loads the package data and calls the channel's onCreate.
 */
package com.pellalix.channelagent;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.google.gson.Gson;
import com.pellalix.Bean.BehaveiousInfo;
import com.pellalix.Bean.MessageInfo;
import com.pellalix.Bean.PackAgeInfo;
import com.pellalix.Bean.ProTipTextInfo;
import com.pellalix.Bean.TipInfo;
import com.pellalix.MainActivity;
import com.pellalix.nativeaccess.DeviceTool;
import com.pellalix.utility.Debugger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class Accessor {
    /**
     * Created lazily by Singleton and then used directly by the forwarding methods, so a Singleton
     * overload must have run before them. release clears it.
     */
    private static AccessorIF s_Singleton;
    /**
     * Stays true until Singleton loads a named class; Init returns its negation.
     */
    private static Boolean isDefault = true;
    /**
     * Shared by every parse in this class and by jsString.
     */
    public static Gson gson = new Gson();
    private static UserInfo gameUser = null;
    /**
     * Filled from the context passed to the call of Singleton that creates the channel.
     */
    public static ApplicationInfo appInfo = null;
    /**
     * Set by Init; until then Message discards every outgoing message.
     */
    private static Boolean isDoSdkInit = false;
    /**
     * Limits initGame to one run and lets LoginCallBack reach the script only after that run.
     */
    private static boolean isInit = false;


    /**
     * Marks a Mai request as pending, so the next onStart reports mai_check with 1 and clears the
     * mark.
     */
    private static boolean isMai = false;
    /**
     * Raw JSON of the latest Advert request, echoed back unchanged by AdvertSuccess and
     * AdvertFail.
     */
    private static String adv = null;
    /**
     * Time in milliseconds of the back press that opened the current exit window; 0 means no
     * window is open.
     */
    private static long _onExitTime = 0;

    /**
     * The class name comes first from application meta-data "agent_class", then from this module's
     * agent_class string resource, then, if still empty, from a resource of that name in the
     * running app's package. isDefault becomes false only once the class loads, instantiates and
     * casts without throwing. Any exception is logged and leaves the DefaultChannel fallback.
     * Later calls return the cached object and ignore their argument.
     */
    public static AccessorIF Singleton(Context gameActivity){
        if (s_Singleton == null) {
            try{
                appInfo = gameActivity.getApplicationInfo();
                String s;
                if (appInfo != null && appInfo.metaData != null) {
                    s = appInfo.metaData.getString("agent_class");
                } else {
                    s = null;
                }
                if (s == null) {
                    s = gameActivity.getString(R.string.agent_class);
                }
                Log.e("YL","Singleton: "+s);
                if ((s == null || "".equals(s))&&MainActivity.Get()!=null &&MainActivity.Get().getResources() !=null){
                    String pkg =  MainActivity.Get().getPackageName();
                     // getIdentifier returns 0 when no such resource exists, so the id is checked
                     // before it is read.
                     int agid = MainActivity.Get().getResources().getIdentifier("agent_class","string",pkg);
                    Log.e("YL","Singleton: "+agid);
                    if ( agid!= 0){
                        s =  MainActivity.Get().getResources().getString(agid);
                    }
                }
                if (s != null && !"".equals(s)) {
                    Class<?> cls = Class.forName(s);
                    if (cls != null) {
                        s_Singleton = (AccessorIF) cls.newInstance();
                    }
                    isDefault = false;
                }
            }catch (Exception e){
                Debugger.LogE(e.toString());

            }
            if (s_Singleton == null) {
                s_Singleton = new DefaultChannel();
            }
        }
        return s_Singleton;
    }
    /**
     * Copied into pkgData by initGame and by both package data getters.
     */
    public static int inseid;

    /**
     * Resolves against MainActivity.Get(); once the channel exists, this is only a cached read.
     */
    public static AccessorIF Singleton(){
        return Accessor.Singleton(MainActivity.Get());
    }

    /**
     * Window flags are applied before initGame adds its overlay layout and creates the channel.
     */
    public static void onCreate(Bundle savedInstanceState){
        MainActivity.Get().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE //防止系统栏隐藏时内容区域大小发生变化
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

//适配安卓全面屏，华为，小米等全面屏手机
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams wlp = MainActivity.Get().getWindow().getAttributes();
            wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            MainActivity.Get().getWindow().setAttributes(wlp);
        }


        MainActivity.Get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initGame(savedInstanceState);
    }

    /**
     * Both getters first call DeviceTool.getSafeTop(null) and copy the current static inseid into
     * pkgData, so a value set after initGame still shows. The object itself only comes from
     * initGame.
     */
    public static String GetPkgDataJson(){
        DeviceTool.getSafeTop(null);
        pkgData.inseid = inseid;
        return gson.toJson(pkgData);
    }
    public static PackAgeInfo GetPkgData() {
        DeviceTool.getSafeTop(null);
        pkgData.inseid = inseid;
        return pkgData;
    }
    /**
     * Parsed once in initGame, with language and applicationId replaced at load time.
     */
    private static PackAgeInfo pkgData;
    /**
     * Replaces any earlier user; GetUserInfo returns null until this has run.
     */
    public static void SetUserInfo(String user) {
        gameUser = gson.fromJson(user, UserInfo.class);
    }

    public static UserInfo GetUserInfo() {
        return gameUser;
    }

    /**
     * The channel is built from the base context, which is where the meta-data lookup happens, and
     * then receives the same context.
     */
    public static void attachBaseContext(Context baseContext){
        Accessor.Singleton(baseContext).attachBaseContext(baseContext);
    }

    /**
     * The message gate opens before the channel's own Init, so replies raised during that call are
     * not dropped. Returns true only when a channel class was found and loaded.
     */
    public static Boolean Init(){
        isDoSdkInit = true;
        s_Singleton.Init();
        return !isDefault;

    }
    public static void Login(){
        s_Singleton.Login();
    }
    public static void LogOut() {
        s_Singleton.logOut();
    }

    /**
     * The raw string is kept before parsing, so the success and fail replies carry exactly what
     * the game sent.
     */
    public static void Advert(String request) {
        adv = request;
        AdRequest rst = gson.fromJson(request, AdRequest.class);
        s_Singleton.Advert(rst);
    }

    /**
     * Does nothing until Advert has stored a request; the tag is the same text as
     * ChannelToGame.wx_advertF.
     */
    public static void AdvertFail() {
        if (adv != null)
            Accessor.Message("wx_advert-f", adv);
    }
    /**
     * Uses the wx_advert-e tag. adv is not cleared, so a repeated call resends the last request.
     */
    public static void AdvertSuccess() {
        if (adv != null)
        Accessor.Message("wx_advert-e", adv);
    }
    /**
     * isMai is set before parsing, so the next onStart still reports mai_check even if parsing or
     * the channel call throws. Such exceptions are only logged.
     */
    public static void Mai(String request){
        Log.i("Yl", "Mai: "+request);
        isMai = true;
        try {
            MaiRequest rst = gson.fromJson(request, MaiRequest.class);
            s_Singleton.Mai(rst);
        }catch (Exception e){
            Log.i("232", e.getMessage());
        }
    }

    /**
     * The number is sent as decimal text, so 1 becomes "1".
     */
    public static void MaiCheck(int check){
        Message("mai_check", ""+check);
    }

    public static void Behaveious(String state) {
        Log.i("Yl", "Behaveious: "+state.toString());
        BehaveiousInfo rst = gson.fromJson(state, BehaveiousInfo.class);
        s_Singleton.Behaveious(rst);
    }

    /**
     * isInit is never cleared in this class, so the asset is read and the channel's onCreate is
     * called at most once per process.
     */
    private static void initGame(Bundle sav) {
        if(isInit) return;
        isInit = true;
        AssetManager am = MainActivity.Get().getResources().getAssets();
        Log.i("Yl", "initGame");
        InputStreamReader isr;
        BufferedReader br;
        String result = "";
        try {
            isr = new InputStreamReader(am.open("PackageInfo.txt"));
            br = new BufferedReader(isr);
            String line;
            // Lines are joined with no separator, so a JSON file spread over several lines is
            // parsed as one string.
            while((line = br.readLine()) != null) {
                result += line;
            }
            isr.close();
            br.close();
            // After parsing, the file's language and applicationId are overwritten by the locale
            // text and the installed package name.
            pkgData = gson.fromJson( result , PackAgeInfo.class);
            pkgData.inseid = inseid;
            String lan = Locale.getDefault().toString();
            pkgData.language = lan;
            pkgData.applicationId = MainActivity.Get().getApplication().getPackageName();
            Log.i("Yl", "PackageInfo: "+gson.toJson(pkgData));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty full-screen FrameLayout is added over the content before the SDK wrapper and
        // the channel start.
        FrameLayout offsetLayout = new FrameLayout(MainActivity.Get());
        FrameLayout.LayoutParams viewparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        MainActivity.Get().addContentView(offsetLayout, viewparams);
        SDKWrapper.shared().init(MainActivity.Get());
        // The channel's onCreate comes last, after the package data and SDKWrapper are ready.
        Accessor.Singleton().onCreate(sav);
    }
    /**
     * The next Singleton call resolves and builds the channel again.
     */
    public static void release(){
        s_Singleton = null;
    }
    /**
     * The flag is checked on the calling thread, then the script call is posted to the Cocos game
     * thread. Both arguments pass through jsString, so t "ShowTipConfirm" with msg "7" evaluates
     * NativeAgent.Message("ShowTipConfirm","7").
     */
    public static void Message(final String t, final String msg){
        if (!isDoSdkInit)return;

        CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                        public void run() {

                        Log.e("YL","Message: "+t +" "+msg);
                        CocosJavascriptJavaBridge.evalString("NativeAgent.Message(" + jsString(t) + "," + jsString(msg) + ")");

                    }
                });
    }

    /**
     * Gson writes the text as a quoted, escaped JSON string literal, which is also a valid script
     * string: a"b becomes "a\"b", and a null value becomes the quoted text "null".
     */
    private static String jsString(String value) {
        return gson.toJson(String.valueOf(value));
    }

    // 复制到剪切板
    public  static  void CopyText(final String text){
        // The work is posted to the activity's UI thread, and setText replaces the clipboard
        // content with plain text.
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) MainActivity.Get().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            }
        });
    }


    /**
     * ShowTip and reStartGame open dialogs, reStartGameNoTip restarts, exitGameNoTip exits,
     * OpenUrl opens a link and setProTipText2 updates the activity. The first three branches have
     * no return, so they go on to the checks below. Every message that does not return early
     * reaches the channel's OnMessage with its raw msg.
     */
    public static void OnMessage(String message) {
        Log.i("Yl", "OnMessage: "+message);
        MessageInfo rst = gson.fromJson(message, MessageInfo.class);
        if (rst.type.equals("ShowTip")) {
            // msg holds a nested TipInfo JSON, and each button replies with the tip's ID under
            // ShowTipCencel or ShowTipConfirm.
            final TipInfo tipinfo = gson.fromJson(rst.msg, TipInfo.class);
            MainActivity.Get().showDialog(tipinfo.title, tipinfo.msg, tipinfo.textConfirm, tipinfo.textCencel, new MainActivity.onDialog() {
                @Override
                public void clickNo(DialogInterface dialog) {
                    Message(ChannelToGame.ShowTipCencel, tipinfo.ID);
                }

                @Override
                public void clickOk() {
                    Message(ChannelToGame.ShowTipConfirm,tipinfo.ID);
                }
            });
        }else if (rst.type.equals("reStartGame")) {
            // msg becomes the dialog title with an empty body; cancel only closes the dialog.
            MainActivity.Get().showDialog(rst.msg,"","确定","取消", new MainActivity.onDialog() {
                @Override
                public void clickNo(DialogInterface dialog) {
                    dialog.cancel();
                }

                @Override
                public void clickOk() {
                    reStartGame();
                }
            });
        }else if (rst.type.equals("reStartGameNoTip")) {
            reStartGame();
        }else if (rst.type.equals("exitGameNoTip")) {
            exitGame();
            return;
        }
        else if (rst.type.equals("exitGameNoTip")) {
            exitGame();
            return;
        }
        else if (rst.type.equals(GameToChannel.OpenUrl)) {
            openWeblink(rst.msg);
            return;
        }
        // Applied only when the activity exists, and returned from in either case, so it is never
        // forwarded to the channel.
        if (rst.type.equals("setProTipText2")){
            if (MainActivity.Get() !=null) {
                MainActivity.Get().setProTipText(gson.fromJson(rst.msg, ProTipTextInfo.class));
            }
            return;
        }
        s_Singleton.OnMessage(rst.type, rst.msg);
    }

    /**
     * System.exit follows finish, so the process ends as well as the activity.
     */
    public static void exitGame(){
        MainActivity.Get().finish();
        System.exit(0);
    }

    /**
     * A fresh task for the same activity class is started before the current process is killed, so
     * the app comes back in a new process.
     */
    public static void reStartGame(){
        // kill当前的进程即可
        MainActivity.Get().finish();
        Intent intent = new Intent(MainActivity.Get(), MainActivity.Get().getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.Get().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }



    public static void OnLogOut() {
        OnLogOut(0);
    }
    /**
     * The int goes straight into the script text, so 0 gives NativeAgent.OnLogOut(0); the
     * no-argument overload sends 0.
     */
    public static void OnLogOut(final int param){

        Log.e("YL","OnLogOut: ");

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("NativeAgent.OnLogOut(" + param + ")");
            }
        });
    }


    /**
     * loginData.toString() is quoted through jsString. isInit is read on the game thread when the
     * task runs, so a callback before initGame reaches nothing.
     */
    public static void LoginCallBack(final LoginData loginData){
        Log.i("Yl", "LoginCallBack: "+loginData.toString());
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                if (isInit)
                CocosJavascriptJavaBridge.evalString("NativeAgent.OnLogin(" + jsString(loginData.toString()) + ")");
            }
        });
    }


    /**
     * Returns null when the package manager or package name is missing, when reading them throws a
     * RuntimeException, or when the package is not found. Otherwise the info includes its
     * meta-data.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        PackageManager pm;
        String packageName;
        try {
            pm = context.getPackageManager();
            packageName = context.getPackageName();
            if (pm == null || packageName == null) {
                return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        try {
            return pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
    /**
     * A true result from the channel hands the press to the default double-press handling; false
     * leaves it with the channel.
     */
    public static void onBackPressed() {
        if(s_Singleton.onBackPressed()){
            onDefauBackPressed();
        }
    }
    /**
     * Two presses less than 800 ms apart send exitGameTip; any other press sends backPressed. For
     * presses at 10000, 10500 and 10900 ms, the first stores 10000 and sends backPressed. The
     * second comes 500 ms later, resets the time to 0 and sends exitGameTip. The third finds 0,
     * stores 10900 and sends backPressed.
     */
    public static void onDefauBackPressed(){
        long cur = System.currentTimeMillis();
        long disTime = cur - _onExitTime;
        if((cur - _onExitTime) >= 800 || _onExitTime == 0){
            _onExitTime = cur;
        }else{
            _onExitTime = 0;
            if(disTime < 800){
                Message(ChannelToGame.exitGameTip, "");
                return;
            }
        }
        Message(ChannelToGame.backPressed, "");
    }


    /**
     * The view intent is built and started on the UI thread, so the system chooses the app for the
     * link's scheme.
     */
    public static void openWeblink(final String url) {
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_VIEW);
                // A link that no installed app opens is logged instead of ending the app.
                try {
                    MainActivity.Get().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Debugger.LogE(e.toString());
                }
            }
        });
    }
    /**
     * A pending Mai request is reported with mai_check 1, once per request, before the channel's
     * onStart.
     */
    public static void onStart() {
        if (isMai){
            isMai =false;
            MaiCheck(1);
        }
        s_Singleton.onStart();
    }

    /**
     * This method and the lifecycle methods below pass their arguments to the channel unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        s_Singleton.onActivityResult(requestCode, resultCode, data);
        Log.d("TL","=============================================onActivityResult: ");
    }
    public static void onRestart() {

        s_Singleton.onRestart();
        Log.d("TL","=============================================onRestart: ");
    }

    public static void onPause() {
        s_Singleton.onPause();
    }

    public static void onStop() {
        s_Singleton.onStop();
    }

    public static void onDestroy() {
        s_Singleton.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        s_Singleton.onNewIntent(intent);
    }

    public static void onSaveInstanceState(Bundle outState) {
        s_Singleton.onSaveInstanceState(outState);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        s_Singleton.onRestoreInstanceState(savedInstanceState);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        s_Singleton.onConfigurationChanged(newConfig);
    }
    public static void onResume(){
        s_Singleton.onResume();
    }
    public static void onLowMemory(){
        s_Singleton.onLowMemory();
    }

    public static void LoadComplete() {
        MainActivity.Get().loadComplete();
    }

    /**
     * The Boolean goes into the script unquoted: true gives NativeAgent.SetAudio(true), and a null
     * value gives null.
     */
    public static void SetAudio(final Boolean open){
        Log.e("YL","SetAudio: ");
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("NativeAgent.SetAudio(" + String.valueOf(open) + ")");
            }
        });
    }
}
