/*
 * Runs an H5 payment inside a WebView and reports the outcome both through setResult and an
 * optional ResultReceiver. onCreate binds the views and reads the receiver, then initH5Pay reads
 * the provider and prepay response, configures the WebView and installs a client. That client
 * either opens the WeChat mweb_url or posts the order form to the Alipay gateway. Any URL that
 * starts with prepayResult.referer is treated as the result: for Alipay it finishes at once, and
 * for WeChat it is only stored. The overridden finish() then sends either an immediate result or,
 * for WeChat, a single retried order query whose answer closes the activity later.
 */
package com.kwai.sdk.gatewaypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.combus.GlobalConfigHelper;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.net.RetryException;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.util.AppImmersiveUtils;
import com.kwai.sdk.combus.util.ImmersiveHelper;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.view.LoadingView;
import com.kwai.sdk.combus.web.KwaiWebViewClient;
import com.kwai.sdk.combus.web.WebContainer;
import com.kwai.sdk.gatewaypay.response.PrepayResult;
import com.kwai.sdk.pay.PayService;
import com.kwai.sdk.pay.model.QueryOrderResult;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GatewayH5PayActivity extends Activity {
  /**
   * Comes from the "result_receiver" extra and may be null, in which case only setResult carries
   * the outcome.
   */
  private ResultReceiver resultReceiver;
  private WebView webView;
  private String provider;
  private PrepayResult prepayResult;
  /**
   * Reset to an empty string when WeChat loading starts; non-empty once a referer-prefixed URL has
   * been captured.
   */
  private String wechatResult;
  /**
   * Reset to an empty string when Alipay loading starts; finish() checks it first, so a captured
   * Alipay URL wins over every other branch.
   */
  private String h5Result;
  /**
   * Set just after the payment page load starts; onActivityResult measures elapsed time from it.
   */
  private long startTime;
  private LoadingView loadingView;
  private View backButton;
  /**
   * Guards queryOrderResult so repeated finish() calls start the order query only once.
   */
  private boolean orderQueryStarted;

  /**
   * Needs webView to be bound already, because configureWebSettings dereferences it. Any exception
   * on this path reports code 0.
   */
  private void initH5Pay() {
    try {
      Intent intent = getIntent();
      provider = intent.getStringExtra("provider");
      prepayResult = (PrepayResult) intent.getSerializableExtra("prepay_response");
      Logger.info("GatewayH5PayActivity", "initH5Pay : " + provider);

      configureWebSettings();

      setupWebViewClient();
    } catch (Exception e) {
      finishWithCode(0);
      // Calls super.finish directly because the overridden finish() would otherwise start a WeChat
      // query or report a cancel.
      super.finish();
    }
  }

  private void finishWithCode(int code) {
    setResultAndNotify(code, null);
  }

  /**
   * Gives the activity result and the receiver the same code and bundle; a null bundle sets only
   * the code.
   */
  private void setResultAndNotify(int resultCode, Bundle data) {
    if (data == null) {
      setResult(resultCode);
    } else {
      setResult(resultCode, new Intent().putExtras(data));
    }
    if (resultReceiver != null) {
      resultReceiver.send(resultCode, data);
    }
  }

  private void configureWebSettings() {
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setBuiltInZoomControls(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
  }

  private void setupWebViewClient() {
    KwaiWebViewClient webViewClient = new KwaiWebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any provider other than WECHAT falls through to the Alipay handling.
        if (provider.equals("WECHAT")) {
          Logger.info("GatewayH5PayActivity", "wechat url : " + url);
          return handleWechatUrl(view, url);
        } else if (provider.equals("ALIPAY")) {
          Logger.info("GatewayH5PayActivity", " alipay  : " + url);
          return handleAlipayUrl(view, url);
        }else{
          return handleAlipayUrl(view, url);
        }
      }
    };

    // Only the non-WeChat path wires the back button, which goes through onBackPressed and so
    // through WebView history first.
    if (TextUtils.equals(provider, "WECHAT")) {
      loadWechatPay(webViewClient);
    } else {
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
      loadAlipayPay(webViewClient);
    }
    startTime = System.currentTimeMillis();
  }

  /**
   * Checks in order: the global web container, then the referer capture, then versions missing
   * from the supported list, which are reloaded inside this WebView. Returning false lets the
   * WebView handle the URL itself. An exception counts as handled.
   */
  private boolean handleWechatUrl(WebView view, String url) {
    try {
      WebContainer webContainer = GlobalConfigHelper.getWebContainer();
      if (webContainer != null && webContainer.handleUrl(view, url)) {
        return true;
      }
      if (url.startsWith(prepayResult.referer)) {
        Logger.info("GatewayH5PayActivity", "call result wechat:");
        wechatResult = url;
        return true;
      }
      if (!isWechatSupported()) {
        Logger.info("GatewayH5PayActivity", "load url : " + url);
        view.loadUrl(url);
        return true;
      }
      return false;
    } catch (Exception e) {
      return true;
    }
  }

  /**
   * providerConfig must be JSON containing "mweb_url"; a parse failure is swallowed and leaves the
   * page blank. On supported OS versions, a one-line HTML page whose base URL is the referer
   * redirects by script, and JSONObject.quote turns the URL into a valid JS string literal. Other
   * versions pass the referer as an explicit Referer header instead.
   */
  private void loadWechatPay(WebViewClient webViewClient) {
    try {
      wechatResult = "";
      webView.setWebViewClient(webViewClient);
      JSONObject jsonObject = new JSONObject(prepayResult.providerConfig);
      String url = jsonObject.getString("mweb_url");
      Log.d("GatewayH5PayActivity", "wx:" + Build.VERSION.RELEASE);
      if (isWechatSupported()) {
        webView.loadDataWithBaseURL(prepayResult.referer,
            "<script>window.location.href=" + JSONObject.quote(url) + ";</script>",
            "text/html",
            "utf-8",
            null);
      } else {
        Map<String, String> map = new HashMap<>();
        map.put("Referer", prepayResult.referer);
        webView.loadUrl(url, map);
      }
    } catch (Throwable ignore) {
    }
  }

  /**
   * Always returns true, so the WebView never navigates by itself. Non-http URLs that the
   * container does not take are dropped.
   */
  private boolean handleAlipayUrl(WebView view, String url) {
    Logger.debug("GatewayH5PayActivity", "url : " + url);
    try {
      WebContainer webContainer = GlobalConfigHelper.getWebContainer();
      if (webContainer != null && webContainer.handleUrl(view, url)) {
        return true;
      }
      if (url.startsWith(prepayResult.referer)) {
        Logger.info("pay", "call result ali");
        h5Result = url;
        // Goes through the overridden finish(), whose h5Result branch reports code 1 with this
        // URL.
        finish();
      } else if (url.startsWith("http")) {
        view.loadUrl(url);
      }
    } catch (Exception ignore) {
    }
    return true;
  }


  /**
   * Sends providerConfig unchanged as the UTF-8 POST body to the Alipay gateway; exceptions are
   * swallowed.
   */
  private void loadAlipayPay(WebViewClient webViewClient) {
    try {
      h5Result = "";
      webView.setWebViewClient(webViewClient);
      String url = "https://openapi.alipay.com/gateway.do?charset=utf-8";
      webView.postUrl(url, prepayResult.providerConfig.getBytes(StandardCharsets.UTF_8));
    } catch (Throwable ignore) {
    }
  }

  /**
   * Requires an exact string match against the OS release, e.g. set {"10","11"} with release "11"
   * gives true. An empty set gives false.
   */
  private boolean isWechatSupported() {
    Set<String> versions = GlobalConfigHelper.getSupportedVersions();
    if (versions.size() > 0) {
      for (String version : versions) {
        if (!TextUtils.isEmpty(version) && version.equals(Build.VERSION.RELEASE)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Issues one order query and turns an unpaid answer into RetryException so that retryWhen
   * re-subscribes. The counter starts at 0 for each call. Any error left over becomes false, and
   * the value is delivered on the main thread.
   */
  private Observable<Boolean> queryOrderWithRetry(int retryCount) {
    AtomicInteger retryCountRef = new AtomicInteger(0);
    PayService payService = KwaiHttp.ins().getService(PayService.class);
    return payService.requestQueryOrder(prepayResult.outTradeNo)
        .flatMap(new Function<QueryOrderResult, Observable<Boolean>>() {
          @Override
          public Observable<Boolean> apply(@NonNull QueryOrderResult result) throws Exception {
            if (result.isOrderPaid()) {
              return Observable.just(true);
            }
            return Observable.error(new RetryException());
          }
        })
        .retryWhen(new RetryPolicy(this, retryCountRef, retryCount))
        .onErrorReturn(new Function<Throwable, Boolean>() {
          @Override
          public Boolean apply(@NonNull Throwable throwable) throws Exception {
            return false;
          }
        })
        .compose(RxSchedulers.ioToMain());
  }

  /**
   * RESULT holds the captured WeChat URL, which may be an empty string if no referer redirect was
   * seen.
   */
  private void finishSuccess() {
    Intent intent = new Intent();
    intent.putExtra("RESULT_CODE", 1);
    intent.putExtra("RESULT", wechatResult);
    setResultAndNotify(1, intent.getExtras());
    super.finish();
  }

  /**
   * The activity result code is still 1; the failure is signalled only through RESULT_CODE 3021.
   */
  private void finishFailure() {
    Intent intent = new Intent();
    intent.putExtra("RESULT_CODE", 3021);
    intent.putExtra("RESULT", wechatResult);
    setResultAndNotify(1, intent.getExtras());
    super.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppImmersiveUtils.startImmersiveMode(this, 0, true, true);
    setContentView(ResourceUtil.getLayoutId(this, "kwai_gateway_pay_h5"));
    ImmersiveHelper.apply(this, findViewById(ResourceUtil.getId(this, "root_view")));
    webView = (WebView) ResourceUtil.findView(this, "web_view");
    backButton = ResourceUtil.findView(this, "back_btn");
    // Read before initH5Pay so that its failure path can already notify the receiver.
    resultReceiver = getIntent().getParcelableExtra("result_receiver");
    initH5Pay();
  }

  @Override
  public void onBackPressed() {
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // If the SDK consumes the back key it stops here; otherwise the default handling runs.
      if (KwaiSdk.onBackPressed()) {
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Precedence: an Alipay result finishes with code 1. For WeChat the order query starts (once) and
   * the method returns without finishing; finishSuccess or finishFailure close later. Anything else
   * is a cancel with RESULT_CODE 3003.
   */
  @Override
  public void finish() {
    Logger.info("GatewayH5PayActivity", "finish:" + provider);
    Intent intent = new Intent();
    if (!TextUtils.isEmpty(h5Result)) {
      intent.putExtra("RESULT_CODE", 1);
      intent.putExtra("RESULT", h5Result);
      setResultAndNotify(1, intent.getExtras());
    } else if (!TextUtils.isEmpty(wechatResult)) {
      // Returning skips super.finish; the activity closes only when finishSuccess or finishFailure
      // runs.
      queryOrderResult(1);
      return;
    } else if ("WECHAT".equals(provider)) {
      queryOrderResult(1);
      return;
    } else {
      Logger.info("pay_", "cancel");
      intent.putExtra("RESULT_CODE", 3003);
      setResultAndNotify(1, intent.getExtras());
    }
    super.finish();
  }

  public void queryOrderResult(int retryCount) {
    // One query per page: a later back press or the delayed finish waits for its result.
    if (orderQueryStarted) {
      return;
    }
    orderQueryStarted = true;
    queryOrderWithRetry(retryCount).subscribe(new Consumer<Boolean>() {
      @Override
      public void accept(Boolean success) throws Exception {
        Logger.info("GatewayH5PayActivity", " success :" + success);
        if (success) {
          finishSuccess();
        } else {
          finishFailure();
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches and clears the WebView before destroy; an IllegalArgumentException during teardown
    // is ignored. Nulling the field makes the later null check in onActivityResult skip it.
    if (null != webView) {
      try {
        if (webView.getParent() != null) {
          ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.freeMemory();
        webView.destroy();
      } catch (IllegalArgumentException ex) {
      }
      webView = null;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.info("GatewayH5PayActivity", " resultCode : " + resultCode);
    if (requestCode == 100010) {
      // Only logged: for example, a load that started 4 s ago gives 10000 − 4000 = 6000.
      long waitTime = 10 * 1000 - (System.currentTimeMillis() - startTime);
      Logger.info("GatewayH5PayActivity", (null != data ? data.toUri(0) : "cancel || ") + waitTime);
      Logger.info("GatewayH5PayActivity", "data : " + data);

      if ("WECHAT".equals(provider)) {
        // Hides the page behind a loading view and waits 1 s before finish() starts the order
        // query.
        loadingView = LoadingView.show(this, false);
        if (webView != null) {
          webView.setAlpha(0);
        }
        loadingView.postDelayed(new Runnable() {
          @Override
          public void run() {
            Logger.info("GatewayH5PayActivity", "wait WeChat notify delay 1s ");
            finish();
          }
        }, 1000);
      } else {
        finish();
      }
    }
  }

}
