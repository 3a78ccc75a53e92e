/*
 * Bridges a Unity game and Android for image picking, store and browser links, and JSON callbacks.
 * selectImage starts a picker with request code 21; the result comes back through onActivityResult
 * into selectPictureResult, which reads the cropped image through the content resolver,
 * Base64-encodes it with imageToBase64 and sends it to Unity's SelectPictureResult. The private
 * *Cb helpers each add statusCode and luaFunc to a string map and send it as JSON to the
 * JavaCallLua method of the same Unity object. Lifecycle overrides only log and defer to the
 * parent activity.
 */
package com.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.star.image.PictureBean;
import com.star.image.PictureSelector;
import com.star.union.starunion.unity.StarUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends StarUnityActivity {
  /**
   * Log tag used by every Log call in this class.
   */
  static final String GameTag = "mw3";
  /**
   * Name of the Unity game object that receives every UnitySendMessage from this class.
   */
  static final String GameName = "Game";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart() {
    Log.d(GameTag, "----------onStart-------------");
    super.onStart();
  }

  @Override
  protected void onResume() {
    Log.d(GameTag, "----------onResume-------------");
    super.onResume();
  }

  @Override
  protected void onPause() {
    Log.d(GameTag, "----------onPause-------------");
    super.onPause();
  }

  @Override
  protected void onStop() {
    Log.d(GameTag, "----------onStop-------------");
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    Log.d(GameTag, "----------onDestroy-------------");
    super.onDestroy();
  }

  @Override
  protected void onRestart() {
    Log.d(GameTag, "----------onRestart-------------");
    super.onRestart();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(GameTag, "----------onActivityResult-------------");
    super.onActivityResult(requestCode, resultCode, data);
    // Runs after super so the parent sees the result first; every result is passed on and filtered
    // by request code inside.
    selectPictureResult(requestCode, resultCode, data);
  }

  private void selectPictureResult(int requestCode, int resultCode, Intent data) {
    // 21 is the request code selectImage passes to PictureSelector.create, so only picker results
    // are handled; a null intent is ignored.
    if (requestCode == 21 && data != null) {
      try {
        PictureBean bean = data.getParcelableExtra("picture_result");
        Log.d(GameTag, "是否裁剪: " + bean.isCut());
        Log.d(GameTag, "原图地址: " + bean.getPath());
        Log.d(GameTag, "图片 Uri: " + bean.getUri());
        // Only cropped images are read and sent to Unity; other picks are just logged.
        if (bean.isCut()) {
          Uri imageSrc = bean.getUri();
          // Opened read-only; pfd is closed only after imageToBase64 has read and closed its own
          // stream over the same descriptor.
          ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(imageSrc, "r");
          FileDescriptor fd = pfd.getFileDescriptor();
          String imageStr = imageToBase64(new FileInputStream(fd));
          pfd.close();
          Log.d(GameTag, "图片文件转化结果：" + imageStr);
          UnityPlayer.UnitySendMessage(GameName, "SelectPictureResult", imageStr);
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Base64.DEFAULT wraps the encoded string, so it carries line breaks.
   */
  public static String imageToBase64(FileInputStream fs) {
    byte[] data = null;
    try {
      // The buffer is sized from available() and filled by one read call; the stream is closed
      // here, so callers must not use it afterwards.
      data = new byte[fs.available()];
      fs.read(data);
      fs.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return Base64.encodeToString(data, Base64.DEFAULT);
  }

  /**
   * Returns the string for key, or def when getString throws a JSONException, for example when the
   * key is absent.
   */
  private String GetJsonStr(JSONObject obj, String key, String def) {
    try {
      return obj.getString(key);
    } catch (JSONException e) {
      return def;
    }
  }

  private void printLogin(Map<String, String> map) {
  }

  public void sqSDKLogin(String type) {
  }

  public void startSDKLoginView() {
  }

  public void autoLogin() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  public void guestLogin() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  /**
   * Adds statusCode and luaFunc to the caller's map in place, overwriting any entries with those
   * keys, then sends it as JSON to JavaCallLua; code 0 with an empty map gives an object with
   * statusCode "0" and luaFunc "LoginCb".
   */
  private void LoginCb(int nCode, Map<String, String> map) {
    map.put("statusCode", String.valueOf(nCode));
    map.put("luaFunc", "LoginCb");
    JSONObject jo = new JSONObject(map);
    printLogin(map);
    String jsonparms = jo.toString();
    Log.i(GameTag, "-----Login-----JSONObject-------------" + jsonparms);
    UnityPlayer.UnitySendMessage(GameName, "JavaCallLua", jsonparms);
  }

  /**
   * Same flow as LoginCb but tags the message with luaFunc ReLoginCb so the receiver can tell the
   * two apart.
   */
  private void ReLoginCb(int nCode, Map<String, String> map) {
    map.put("statusCode", String.valueOf(nCode));
    map.put("luaFunc", "ReLoginCb");
    JSONObject jo = new JSONObject(map);
    printLogin(map);
    String jsonparms = jo.toString();
    Log.i(GameTag, "-----ReLogin-----JSONObject-------------" + jsonparms);
    UnityPlayer.UnitySendMessage(GameName, "JavaCallLua", jsonparms);
  }

  public void exitLogin() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  /**
   * Builds a fresh map, so the message carries only statusCode and luaFunc.
   */
  private void ExitLoginCb(int nCode) {
    Map<String, String> map = new HashMap<>();
    map.put("statusCode", String.valueOf(nCode));
    map.put("luaFunc", "ExitLoginCb");
    UnityPlayer.UnitySendMessage(GameName, "JavaCallLua", new JSONObject(map).toString());
  }

  public void setLocalLanguage(String lang) {
  }

  public void reportServerCode(String jsonStr) {
  }

  public void trackGameEvent(String jsonStr) {
  }

  public void BindPlatform(final String type) {
  }

  public void UnbindPlatform(final String type) {
  }

  @Override
  public void selectImage(String type) {
    try {
      // Only "1" and "2" start the picker, passed on as its first argument; any other value does
      // nothing. Request code 21 must match the check in selectPictureResult.
      if (type.equals("1")) {
        PictureSelector.create(this, 21).selectPicture(1, true, 150, 150, 1, 1);
      } else if (type.equals("2")) {
        PictureSelector.create(this, 21).selectPicture(2, true, 150, 150, 1, 1);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void requestOpenLink() {
  }

  public void fbShareLink(String title, String url) {
  }

  public void getSkuDetail(String productIdList) {
  }

  public void requestSDKFAQView() {
  }

  public void requestSDKRecharge(String jsonStr) {
  }

  /**
   * Mutates the caller's map like LoginCb and logs the JSON before sending it under luaFunc
   * GoogleRchargeCb.
   */
  private void RechargeCb(int nCode, Map<String, String> map) {
    map.put("statusCode", String.valueOf(nCode));
    map.put("luaFunc", "GoogleRchargeCb");
    String s = new JSONObject(map).toString();
    Log.i(GameTag, "-----Recharge-----JSONObject-------------" + s);
    UnityPlayer.UnitySendMessage(GameName, "JavaCallLua", s);
  }

  private void SkuDetailCb(int nCode, Map<String, String> map) {
    map.put("statusCode", String.valueOf(nCode));
    map.put("luaFunc", "SkuDetailCb");
    String s = new JSONObject(map).toString();
    Log.i(GameTag, "-----SkuDetail-----JSONObject-------------" + s);
    UnityPlayer.UnitySendMessage(GameName, "JavaCallLua", s);
  }

  public void openAppStore() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Tries the market URI first; resolveActivity checks that some activity can handle it, since
    // startActivity would otherwise throw.
    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
      return;
    }
    // Falls back to the web listing for the same package id; the toast appears only when neither
    // URI resolves.
    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    } else {
      Toast.makeText(this, "NOT DETECTED BROWSER", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Unlike openAppStore, this launches directly and relies on catching the exception, such as
   * ActivityNotFoundException when no app handles the URL.
   */
  public void OpenBrowser(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    try {
      startActivity(intent);
    } catch (Exception e) {
      Toast.makeText(this, "NOT DETECTED BROWSER", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Adds the platform type as bindType next to statusCode and luaFunc, in the caller's map, so the
   * receiver knows which binding the code refers to.
   */
  private void BindCb(String type, int nCode, Map<String, String> map) {
    map.put("bindType", type);
    map.put("statusCode", String.valueOf(nCode));
    map.put("luaFunc", "BindCb");
    UnityPlayer.UnitySendMessage(GameName, "JavaCallLua", new JSONObject(map).toString());
  }

  private void UnbindCb(String type, int nCode, Map<String, String> map) {
    map.put("bindType", type);
    map.put("statusCode", String.valueOf(nCode));
    map.put("luaFunc", "UnbindCb");
    UnityPlayer.UnitySendMessage(GameName, "JavaCallLua", new JSONObject(map).toString());
  }

  public void openGameHelper() {
  }
}
