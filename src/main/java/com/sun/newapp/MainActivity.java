/*
 * Hosts a WebView front end for a server whose host name is kept in shared preferences, together
 * with a barcode-scan loop and file downloads. On start it clears the download folder, checks for
 * an app update, then asks for privacy consent once per version code, requests permissions and
 * shows a countdown dialog that lets the user edit the host before the first page loads. Button
 * clicks, scan results and the host dialog all end in initwebview, which builds the page URL from
 * the host field, a path and the device id. Page links are intercepted to save sound and code
 * settings, download listed file types and open tel links. ScanActivity results reschedule the
 * next scan through a shared Timer.
 */
package com.sun.newapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sun.newapp.update.Version;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.XHttpSDK;
import com.xuexiang.xhttp2.callback.DownloadProgressCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.xuexiang.xutil.file.FileUtils;
import com.xuexiang.xutil.net.JsonUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity{
    private ProgressBar progressBar;
    private WebView webView;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private String imei;
    private Handler handler;
    private String url;
    private int mVersionCode;
    /**
     * Requested as one batch by every permission prompt in this class; the granted and denied
     * callbacks go on with the same flow, so a refusal only adds a toast.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.VIBRATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE};
    /**
     * Seconds left in the host dialog countdown; layDialog resets it to 3 before each showing, and
     * the posted runnable decrements it once per second.
     */
    private int _time=3;
    /**
     * Scan interval in seconds, read from and written back to the scan preference by scanDialog;
     * boxed so it can hold the result of Float.valueOf.
     */
    private Float scan;
    /**
     * Text of the spinner item last chosen in scanDialog; it is parsed as a float when the confirm
     * button is pressed.
     */
    private String selectedScan;
    /**
     * Holds the dialog from the most recent showProgressDialog call; each download callback copies
     * it into its own field, so a later download that replaces this field does not change which
     * dialog an earlier download updates.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first rescheduled scan and reused after that; onDestroy cancels it so no
     * queued scan restart fires afterwards.
     */
    private Timer timer;


    /**
     * Handles the four layout items bound by ViewUtils.inject in onCreate; the two scan items open
     * the scanner, and the other two load a path on the stored host.
     */
    @OnClick({R.id.ll_scan,R.id.ll_scanone,R.id.ll_pc,R.id.ll_setting})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.ll_scan:
                // Refreshes the device id and then shows the interval dialog; the same steps run
                // whether permission is granted or denied.
                PermissionsUtil.requestPermission(this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        imei = DeviceIdUtils.getLocalDeviceId();
                        Log.e("TAG", imei+"imei");
                        scanDialog();
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                        Toast.makeText(MainActivity.this,"已拒绝，程序可能无法使用",Toast.LENGTH_SHORT).show();
                        imei = DeviceIdUtils.getLocalDeviceId();
                        Log.e("TAG", imei+"imei");
                        scanDialog();
                    }
                }, permissions, true, new PermissionsUtil.TipInfo("授权","为了保证程序的正常运行，请授予我权限！","不同意","去授权"));
                break;
            case R.id.ll_scanone:
                // Opens the scanner straight away with request code 1 and no scan extra, so
                // onActivityResult handles its result the same way as a scan started from
                // scanDialog.
                PermissionsUtil.requestPermission(this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        imei = DeviceIdUtils.getLocalDeviceId();
                        Log.e("TAG", imei+"imei");
                        Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                        startActivityForResult(intent,1);

                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                        Toast.makeText(MainActivity.this,"已拒绝，程序可能无法使用",Toast.LENGTH_SHORT).show();
                        imei = DeviceIdUtils.getLocalDeviceId();
                        Log.e("TAG", imei+"imei");
                        Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                        startActivityForResult(intent,1);

                    }
                }, permissions, true, new PermissionsUtil.TipInfo("授权","为了保证程序的正常运行，请授予我权限！","不同意","去授权"));
                break;
            case R.id.ll_pc:
                requestQuanxianNext("");
                break;
            case R.id.ll_setting:
                requestQuanxianNext("/SET/");
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);//注入View和事件
        // Empties the download folder on a worker thread, so each launch starts with an empty
        // folder without the file I/O blocking the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteDir( Environment.getExternalStorageDirectory() + File.separator + "gytscan"+File.separator);

            }
        });
        thread.start();

        /**
         * 版本更新
         */
        mVersionCode = UpdateUtils.getVersionCode(getApplicationContext());
        //检查更新
        XUpdate.newBuild(this)
                .updateUrl("/Update/")
                .supportBackgroundUpdate(true)
                .updateParser(new CustomUpdateParser())
                .update();
        // Read early so a device id is present even before a permission prompt refreshes it;
        // initwebview falls back to getUniqueId if it is still empty.
        imei=DeviceIdUtils.getLocalDeviceId();
        progressBar= findViewById(R.id.progressbar);
        webView= findViewById(R.id.webview);
        url= SharedPreferencesUtils.getString(MainActivity.this,"url",null);
        if (url==null){
            url="scan.example";
            SharedPreferencesUtils.setString(MainActivity.this,"url","scan.example");
        }
        // Consent is stored with the version code as its key, so after an upgrade the privacy
        // dialog shows again. Once the user has agreed, startup goes straight to permissions and
        // the host dialog.
        if (SharedPreferencesUtils.getBoolean(MainActivity.this,mVersionCode+"",false)) {
            requestQuanxian();
        }else{
            showNormalDialog();
        }
    }

    /**
     * Loads either a full URL or a path on the stored host, then applies the bridge, the clients
     * and the settings again on every call.
     */
    private void initwebview(String urlnext) {
        // Falls back to ANDROID_ID plus Build.SERIAL when DeviceIdUtils gave nothing, so the IMEI
        // parameter still carries an id.
        if(TextUtils.isEmpty(imei)){
            imei = getUniqueId(this);
        }
        if (urlnext.startsWith("http")){
            webView.loadUrl(urlnext);
        }else{
            Log.e("TAG","http://"+ url +urlnext+ "?IMEI=" + imei+"&VER=4.0");
            webView.loadUrl("http://"+ url +urlnext+ "?IMEI=" + imei+"&VER="+mVersionCode);
        }

        // Exposes this activity to page script as the object android; only methods marked
        // @JavascriptInterface, here getClient, can be called from the page.
        webView.addJavascriptInterface(this,"android");
        webView.setWebChromeClient(webChromeClient);
        //设置Web视图
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("GBK");
        // 设置是否出现缩放工具
        webSettings.setDisplayZoomControls(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("webview","是否有上一个页面:"+webView.canGoBack());
        // Back walks the WebView history first; only when there is no earlier page does the
        // activity get the key and close as usual.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {//点击返回按钮的时候判断有没有上一页
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }else
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is used, and every ScanActivity launch in this class uses it.
        if (requestCode == 1) {
            switch (requestCode){
                case 1:
                    //扫到二维码的界面回调
                    if(data==null){
                        break;
                    }
                    //返回的url
                    String newurl=data.getStringExtra("data");
                    //返回当前扫码时间间隔
                    float scan=data.getFloatExtra("scan",1f);
                    Log.e("TAG返回数据",newurl+"scan"+scan);
                    // The scanned text becomes the page to load, so a full URL opens directly and
                    // any other text is appended to the host as a path.
                    initwebview(newurl);
                    if (scan > 0) {
                        //按扫码间隔重新打开扫码界面
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                                        intent.putExtra("scan", scan);
                                        startActivityForResult(intent,1);
                                    }
                                });
                            }
                        };
                        if (timer == null) {
                            timer = new Timer();
                        }

                        // The delay is the interval in milliseconds, e.g. 1.5 s gives 1500 ms; the
                        // float is cast to long after the multiplication.
                        timer.schedule(timerTask, (long) (scan*1000));
                    }
                    break;
            }
        }
    }
    /**
     * Drives the progress bar and filters every navigation made from inside the page.
     */
    private WebViewClient webViewClient=new WebViewClient(){
        //页面加载完成执行
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown when a page starts and hidden again in onPageFinished, while onProgressChanged
            // fills it in between.
            progressBar.setVisibility(View.VISIBLE);
        }
        // 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
         @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
             Log.i("webview","拦截url:"+url.toLowerCase());
             // Exact string match only; returning true cancels the navigation.
             if(url.equals("http://www.google.com/")){
                 Toast.makeText(MainActivity.this,"国内不能访问google,拦截该url",Toast.LENGTH_LONG).show();
                 return  true;
             }
             // 根据url参数保存声音和扫码设置
             if(url.contains("SOUND=1")){
                SharedPreferencesUtils.setBoolean(MainActivity.this,"SOUND",true);
             }
             if(url.contains("SOUND=0")){
                 SharedPreferencesUtils.setBoolean(MainActivity.this,"SOUND",false);
             }
             if(url.contains("CODE=0")){
                 SharedPreferencesUtils.setInt(MainActivity.this,"CODE",0);
             }
             if(url.contains("CODE=1")){
                 SharedPreferencesUtils.setInt(MainActivity.this,"CODE",1);
             }
             if(url.contains("CODE=2")){
                 SharedPreferencesUtils.setInt(MainActivity.this,"CODE",2);
             }
             //对于文件的下载处理
             if(url.endsWith(".txt")||url.endsWith(".csv")||url.endsWith(".jpg")||url.endsWith(".png")||url.endsWith(".exe")||url.endsWith(".zip")||url.endsWith(".xls")||url.endsWith(".xlsx")||url.endsWith(".doc")||url.endsWith(".docx")||url.endsWith(".pdf")||url.endsWith(".apk")){
                 // The URL is also the request key passed to addRequest, and files are saved to
                 // the same gytscan folder that onCreate clears.
                 XHttpSDK.addRequest(url, XHttp.downLoad(url)
                         .savePath(Environment.getExternalStorageDirectory() + File.separator + "gytscan"+File.separator)//保存路径
                         .saveName(MyUtils.getFileExtension(url))//保存名称
                         .isUseBaseUrl(false)
                         .execute(new DownloadProgressCallBack<String>() {
                             private ProgressDialog progressDialog;//本次下载的进度框

                             //会在主线程中运行
                             @Override
                             public void onStart() {
                                 Log.e("TAG","onStart()");
                                 // showProgressDialog only builds a fresh dialog in the shared
                                 // field; this callback keeps that instance and shows it on the
                                 // first progress update.
                                 showProgressDialog();
                                 progressDialog = MainActivity.this.progressDialog;
                             }

                             @Override
                             public void onError(ApiException e) {
                                 progressDialog.dismiss();
                                 Log.e("TAG","onError"+e.getDetailMessage());
                             }

                             @Override
                             public void update(long downLoadSize, long totalSize, boolean done) {
                                 Log.e("TAG","downLoadSize:"+downLoadSize);
                                 // The first call finds the dialog hidden, so it sets the maximum
                                 // in 1024-byte units and shows the dialog without setting
                                 // progress. Later calls set the progress in the same units, e.g.
                                 // a total of 2,048,000 bytes gives a maximum of 2000.
                                 if (progressDialog.isShowing()) {
                                     progressDialog.setProgress((int) downLoadSize/1024);
                                 } else {
                                     progressDialog.setMax((int) totalSize/1024);
                                     progressDialog.show();
                                 }
                             }

                             //全部下载完成会在主线程中回调
                             @Override
                             public void onComplete(String path) {
                                 progressDialog.dismiss();
                                 Log.e("TAG","onComplete:"+FileUtils.getFileByPath(path));
                                 // The authority must match a provider declared for the app, and
                                 // the file must lie under a path that provider exposes, or
                                 // getUriForFile throws.
                                 Uri contentUri = FileProvider.getUriForFile(MainActivity.this, "com.sun.gytscan.fileprovider", FileUtils.getFileByPath(path));

                                 Intent share = new Intent();
                                 share.setAction(Intent.ACTION_SEND);//设置分享行为
                                 share.setType("*/*");//设置分享内容的类型
                                 share.putExtra(Intent.EXTRA_STREAM, contentUri);//添加分享内容
                                 share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                 MainActivity.this.startActivity(Intent.createChooser(share, "分享到"));
                             }
                         }));

                 // Returning true stops the WebView from navigating to the file URL once the
                 // download has been queued.
                 return  true;
             }else if (url.startsWith("tel:")){
                 Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                 startActivity(intent);
                 return  true;
             }else {
                 // Everything else stays in this WebView, since the base class does not hand the
                 // URL to another app.
                 return super.shouldOverrideUrlLoading(view, url);
             }

         }
    };

    /**
     * Only configures the dialog; the download callback decides when to show it and sets its
     * maximum.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgress(0);
        progressDialog.setTitle("正在下载文件中");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Lets the user pick a scan interval, saves it, and starts the scanner with it as the scan
     * extra.
     */
    private void scanDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
        View dialog_view = layoutInflater.inflate(R.layout.dialog_scan, null, false);
        builder.setView(dialog_view);
        Dialog dialog = builder.create();
        Spinner spinner = dialog_view.findViewById(R.id.spinner);
        // 读取扫描间隔时长
        scan = SharedPreferencesUtils.getFloat(MainActivity.this, "scan", 1f);
        // Maps the saved interval to a spinner index in half-second steps, index = interval × 2 −
        // 1, e.g. 2.5 s gives index 4; values not listed select index 1, the same as 1 s.
        int selection = 1;
        if (scan == 0.5) {
            selection = 0;
        } else if (scan == 1) {
            selection = 1;
        } else if (scan == 1.5) {
            selection = 2;
        } else if (scan == 2) {
            selection = 3;
        } else if (scan == 2.5) {
            selection = 4;
        } else if (scan == 3) {
            selection = 5;
        } else if (scan == 3.5) {
            selection = 6;
        } else if (scan == 4) {
            selection = 7;
        } else if (scan == 4.5) {
            selection = 8;
        } else if (scan == 5) {
            selection = 9;
        } else {
            selection = 1;
        }
        spinner.setSelection(selection);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedScan = (String) spinner.getSelectedItem();
                Log.e("TAG",selectedScan);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button btn_edit = dialog_view.findViewById(R.id.btn_edit);
        Button btn_cacle = dialog_view.findViewById(R.id.btn_cacle);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen text must parse as a float. Values outside 0.5 to 5 s get a toast and
                // are neither saved nor used to start a scan.
                scan = Float.valueOf(selectedScan);
                if (scan < 0.5 || scan > 5) {
                    MyUtils.showToast(MainActivity.this,"扫码时间间隔必须是是0.5-5秒之间");
                } else {
                    SharedPreferencesUtils.setFloat(MainActivity.this, "scan", scan);
                    Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                    intent.putExtra("scan", scan);
                    startActivityForResult(intent,1);
                }
                // The dialog closes on both branches, so after a rejected value the user must open
                // it again.
                dialog.dismiss();
            }
        });
        btn_cacle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @JavascriptInterface
    public void getClient(String str) {
        Log.i("webview","html调用客户端:"+str);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops a rescan that is still waiting, which would otherwise start
        // ScanActivity after this activity is gone; the WebView is then destroyed and the field
        // cleared.
        if (timer != null) {
            timer.cancel();
        }
        webView.destroy();
        webView=null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Replaces JavaScript alert() with a native dialog and feeds load progress to the bar.
     */
    private WebChromeClient webChromeClient=new WebChromeClient(){
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Log.e("TAG",url+message);
            builder = new AlertDialog.Builder(MainActivity.this);
            alertDialog = builder.setTitle("提示信息:")
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .create();alertDialog.show();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("webview","网页标题:"+title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, which fits the bar's range.
            progressBar.setProgress(newProgress);//设置进度值
        }
    };


    /**
     * Sums the UTF-16 code units of value and logs them comma-separated, e.g. "ab" logs 97,98 and
     * returns 195; an empty string logs nothing and returns 0.
     */
    public int stringToAscii(String value)
    {
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray(); //将字符串转为字符数组
        int sum=0;
        for (int i = 0; i < chars.length; i++) {
            if(i != chars.length - 1)
            {
                sbu.append((int)chars[i]).append(",");
            }
            else {
                sbu.append((int)chars[i]);
            }
           sum += chars[i];
        }
        Log.e("TAG",sbu.toString());
        return sum;

    }

    /**
     * Formats the current local time as year-month-day-hour-minute-second, splits it on the dashes
     * and returns the sum of the six numbers; leading zeros such as 09 parse as 9.
     */
    public int getUserDate() {
        Date date=new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String userdata = format.format(date);
        Log.e("TAG",userdata);
        String[] split = userdata.split("-");
        int source_code=0;
        for(String str:split){
            int str_code=Integer.valueOf(str);
            source_code+=str_code;
        }
        return source_code;
    }
    /**
     * Joins the Android ID and Build.SERIAL with no separator; initwebview uses it when no device
     * id has been set.
     */
    public String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId + Build.SERIAL;
    }

    /**
     * 服务器地址设置dialog
     */
    private void layDialog(){
        // Shows the host dialog with a three-second countdown. If nobody touches it, it closes and
        // loads the stored host; pressing the edit button stops the countdown and switches to an
        // editable field. Resetting _time here restarts the count each time the dialog is shown.
        _time=3;
        AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
        View dialog_view = layoutInflater.inflate(R.layout.dialog_edt, null, false);
        builder.setView(dialog_view);
        final Dialog dialog = builder.create();
        EditText edt = dialog_view.findViewById(R.id.et_url);
        TextView tv_url = dialog_view.findViewById(R.id.tv_url);
        edt.setText(url);
        tv_url.setText(url);
        Button btn_edit= dialog_view.findViewById(R.id.btn_edit);
        Button btn_cacle= dialog_view.findViewById(R.id.btn_cacle);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the mode flag. A press saves only after the first press has
                // relabelled the button to 保存; before that, a press switches to edit mode.
                if(btn_edit.getText().toString().equals("保存")){
                    String newUrl = "";
                    if (edt.getText() != null) {
                        newUrl = edt.getText().toString();
                    }
                    // url takes the typed value before the check, so after a failed ping the
                    // in-memory host is the new one while the preference keeps the old one.
                    url=newUrl;
                    try {
                        // Sends one ping packet to the typed host and waits for the process. Exit
                        // status 0 stores the host, closes the dialog and loads the page; any
                        // other status shows a toast and keeps the dialog open.
                        Process p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "100", url});
                        int status = p.waitFor();
                        if (status == 0) {
                            SharedPreferencesUtils.setString(MainActivity.this,"url",newUrl);
                            dialog.dismiss();
                            initwebview("");
                        }else{
                            MyUtils.showToast(MainActivity.this,"无效的服务器");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // Entering edit mode stops the countdown so the dialog does not close while
                    // the user types.
                    btn_edit.setText("保存");
                    btn_cacle.setText("恢复");
                    handler.removeCallbacksAndMessages(null);
                    tv_url.setVisibility(View.GONE);
                    edt.setVisibility(View.VISIBLE);
                    edt.requestFocus();
                }
            }
        });
        btn_cacle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown, closes the dialog and loads the current host at once.
                handler.removeCallbacksAndMessages(null);
                dialog.dismiss();
                initwebview("");
                // When the button reads 连接 it is only relabelled. Otherwise url is reloaded from
                // preferences, which discards an unsaved edit, and the page loads a second time
                // with it.
                if(btn_cacle.getText().toString().equals("连接")){
                    btn_cacle.setText("恢复");
                }else {
                    url=SharedPreferencesUtils.getString(MainActivity.this,"url",null);
                    initwebview("");
                }
            }
        });

        dialog.show();
        // A new Handler is created for each showing; the click listeners read this field, so they
        // stop this showing's countdown.
        handler = new Handler();
        // Runs at once and then every second. With _time at 3 the button shows 3, 2 and 1 at 0, 1
        // and 2 seconds; the run at 3 seconds finds 0, closes the dialog and loads the page.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(_time<=0){
                    // The isShowing check skips the load when a button has already closed the
                    // dialog and done its own load.
                    if(dialog.isShowing()){
                        dialog.dismiss();
                        handler.removeCallbacksAndMessages(null);
                        initwebview("");
                    }
                }else{
                    btn_edit.setText("设置（"+_time+"）");
                    _time--;
                    handler.postDelayed(this,1000);
                }
            }
        });
    }

    /**
     * Privacy consent gate shown on the first launch of each version; agreeing stores the flag and
     * continues, and refusing closes the activity.
     */
    private void showNormalDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(R.mipmap.gyt_logo);
        builder.setTitle("隐私政策");
        builder.setMessage("隐私政策\n" +
                "\n" +
                "本应用(《示例扫码》)尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用(《示例扫码》)会按照本隐私权政策的规定使用和披露您的个人信息。但本应用(《示例扫码》)将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用(《示例扫码》)不会将这些信息对外披露或向第三方提供。本应用(《示例扫码》)会不时更新本隐私权政策。 您在同意本应用(《示例扫码》)服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本应用(《示例扫码》)服务使用协议不可分割的一部分。\n" +
                "\n" +
                "1. 适用范围\n" +
                "(a) 在您注册本应用(《示例扫码》)帐号时，您根据本应用(《示例扫码》)要求提供的个人注册信息；\n" +
                "(b) 在您使用本应用(《示例扫码》)网络服务，或访问本应用(《示例扫码》)平台网页时，本应用(《示例扫码》)自动接收并记录的您的浏览器和计算机上的信息，包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据；\n" +
                "(c) 本应用(《示例扫码》)通过合法途径从商业伙伴处取得的用户个人数据。\n" +
                "您了解并同意，以下信息不适用本隐私权政策：\n" +
                "(a) 您在使用本应用(《示例扫码》)平台提供的搜索服务时输入的关键字信息；\n" +
                "(b) 本应用(《示例扫码》)收集到的您在本应用(《示例扫码》)发布的有关信息数据，包括但不限于参与活动、成交信息及评价详情；\n" +
                "(c) 违反法律规定或违反本应用(《示例扫码》)规则行为及本应用(《示例扫码》)已对您采取的措施。\n" +
                "\n" +
                "2. 信息使用\n" +
                "(a)本应用(《示例扫码》)运行时需要向系统申请“读取通话状态”权限，申请此权限目的是在此过程中获取手机IMEI号，以便识别用户唯一身份。本应用(《示例扫码》)不会监听或存储您的任何通话信息。\n" +
                "(b)本应用(《示例扫码》)运行时需要向系统申请“读取存储卡”权限，申请此权限目的是用于存储服务器给用户分配的数据ID号，以便在app中向服务端申请存取用户扫码信息。本应用(《示例扫码》)不会读取存储卡上的其他信息，也不会占用大量存储卡存储空间。\n" +
                "(c)本应用《示例扫码》运行时需要向系统申请“摄像头”权限，这是由于本应用基础功能，扫描条形码和二维码是通过手机摄像头来实现的。本应用只会在摄像头工作过程中分析获取条形码或二维码数据，不会保留任何图片或视频。\n" +
                "(d)本应用(《示例扫码》)不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和本应用(《示例扫码》)（含本应用(《示例扫码》)关联公司）单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料。\n" +
                "(e) 本应用(《示例扫码》)亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何本应用(《示例扫码》)平台用户如从事上述活动，一经发现，本应用(《示例扫码》)有权立即终止与该用户的服务协议。\n" +
                "(f) 为服务用户的目的，本应用(《示例扫码》)可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与本应用(《示例扫码》)合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。\n" +
                "\n" +
                "3. 信息披露\n" +
                "在如下情况下，本应用(《示例扫码》)将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：\n" +
                "(a) 经您事先同意，向第三方披露；\n" +
                "(b)为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；\n" +
                "(c) 根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n" +
                "(d) 如您出现违反中国有关法律、法规或者本应用(《示例扫码》)服务协议或相关规则的情况，需要向第三方披露；\n" +
                "(e) 如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；\n" +
                "(f) 在本应用(《示例扫码》)平台上创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，本应用(《示例扫码》)有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决。\n" +
                "(g) 其它本应用(《示例扫码》)根据法律、法规或者网站政策认为合适的披露。\n" +
                "\n" +
                "4. 信息存储和交换\n" +
                "本应用(《示例扫码》)收集的有关您的信息和资料将保存在本应用(《示例扫码》)及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本应用(《示例扫码》)收集信息和资料所在地的境外并在境外被访问、存储和展示。\n" +
                "\n" +
                "5. Cookie的使用\n" +
                "(a) 在您未拒绝接受cookies的情况下，本应用(《示例扫码》)会在您的计算机上设定或取用cookies ，以便您能登录或使用依赖于cookies的本应用(《示例扫码》)平台服务或功能。本应用(《示例扫码》)使用cookies可为您提供更加周到的个性化服务，包括推广服务。\n" +
                "(b) 您有权选择接受或拒绝接受cookies。您可以通过修改浏览器设置的方式拒绝接受cookies。但如果您选择拒绝接受cookies，则您可能无法登录或使用依赖于cookies的本应用(《示例扫码》)网络服务或功能。\n" +
                "(c) 通过本应用(《示例扫码》)所设cookies所取得的有关信息，将适用本政策。\n" +
                "\n" +
                "6. 信息安全\n" +
                "(a) 本应用(《示例扫码》)帐号均有安全保护功能，请妥善保管您的用户名及密码信息。本应用(《示例扫码》)将通过对用户密码进行加密等安全措施确保您的信息不丢失，不被滥用和变造。尽管有前述安全措施，但同时也请您注意在信息网络上不存在“完善的安全措施”。\n" +
                "(b) 在使用本应用(《示例扫码》)网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对\n" +
                "\n" +
                "7.本隐私政策的更改\n" +
                "(a)如果决定更改隐私政策，我们会在本政策中、本公司网站中以及我们认为适当的位置发布这些更改，以便您了解我们如何收集、使用您的个人信息，哪些人可以访问这些信息，以及在什么情况下我们会透露这些信息。\n" +
                "(b)本公司保留随时修改本政策的权利，因此请经常查看。如对本政策作出重大更改，本公司会通过网站通知的形式告知。\n" +
                "\n" +
                "方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是本应用(《示例扫码》)用户名及密码发生泄露，请您立即联络本应用(《示例扫码》)客服，以便本应用(《示例扫码》)采取相应措施。\n" +
                "\n" +
                "\n" +
                "　　　　　　　　　　　　　2021-10-01\n" +
                "　　　　　　　　　　　　　示例科技有限公司");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The key is the version code as text, matching the check in onCreate.
                SharedPreferencesUtils.setBoolean(MainActivity.this,mVersionCode+"",true);
                requestQuanxian();
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Startup permission step. Both outcomes refresh the device id and go on to the host dialog,
     * so a refusal does not stop the app.
     */
    private void requestQuanxian() {
        PermissionsUtil.requestPermission(MainActivity.this, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
                imei = DeviceIdUtils.getLocalDeviceId();
                Log.e("TAG", imei+"imei");
                layDialog();
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
                Toast.makeText(MainActivity.this,"已拒绝，程序可能无法使用",Toast.LENGTH_SHORT).show();
                imei = DeviceIdUtils.getLocalDeviceId();
                Log.e("TAG", imei+"imei");
                layDialog();
            }
        }, permissions, false, new PermissionsUtil.TipInfo("授权","为了保证程序的正常运行，请授予我权限！","不同意","去授权"));
    }

    /**
     * Same request and handling as requestQuanxian, but it ends by loading urlnext instead of
     * showing the host dialog.
     */
    private void requestQuanxianNext(String urlnext) {
        PermissionsUtil.requestPermission(MainActivity.this, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
                imei = DeviceIdUtils.getLocalDeviceId();
                Log.e("TAG", imei+"imei");
                initwebview(urlnext);
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
                Toast.makeText(MainActivity.this,"已拒绝，程序可能无法使用",Toast.LENGTH_SHORT).show();
                imei = DeviceIdUtils.getLocalDeviceId();
                Log.e("TAG", imei+"imei");
                initwebview(urlnext);
            }
        }, permissions, true, new PermissionsUtil.TipInfo("授权","为了保证程序的正常运行，请授予我权限！","不同意","去授权"));
    }

    /***
     * 版本跟新json解析
     */
    public class  CustomUpdateParser implements IUpdateParser {

        /**
         * Maps the server's version JSON onto an update entity. hasUpdate compares the remote
         * version code with the installed one, so remote 13 against installed 12 is true and equal
         * codes are false. If the JSON parses to null, null is returned.
         */
        @Override
        public UpdateEntity parseJson(String json) throws Exception {
            UpdateEntity updateEntity = null;
            Version version = JsonUtil.fromJson(json,Version.class);
            if (version != null) {
                // 是否有版本更新
                boolean hasUpdate = version.getVersionCode() > mVersionCode;
                updateEntity = new UpdateEntity()
                        // 设置是否有新版本的标志
                        .setHasUpdate(hasUpdate)
                        // 设置是否为强制更新
                        .setForce(version.isIsForce())
                        .setIsIgnorable(version.isIsIgnorable())
                        .setVersionCode(version.getVersionCode())
                        .setVersionName(version.getVersionName())
                        .setUpdateContent(version.getModifyContent())
                        .setDownloadUrl(version.getDownloadUrl())
                        .setSize(version.getApkSize());
            }
            return updateEntity;
        }

        @Override
        public boolean isAsyncParser() {
            return false;
        }

        // 这方法可以不用实现
        @Override
        public void parseJson(String json, IUpdateParseCallback callback) throws Exception {}

    }
}
