package com.quavatix.usagemonitor.android.utils;

import android.content.Context;

import com.quavatix.usagemonitor.android.init.ContextProvider;
import com.quavatix.usagemonitor.android.network.HeadRequest;
import com.quavatix.usagemonitor.android.settings.BaseSettings;
import com.quavatix.usagemonitor.android.settings.InternalSettings;
import com.quavatix.usagemonitor.android.settings.PassiveSettings;

import java.net.InetAddress;

import kotlin.text.StringsKt;

public final class ServerDiagnosticTests {
  public static final ServerDiagnosticTests instance = new ServerDiagnosticTests();

  private ServerDiagnosticTests() {
  }

  // Returns 0 if the url is empty or answers, otherwise the given failure bit
  private final int testUrl(String str, int result) {
    if (str != null) {
      if (str.length() == 0) {
        return 0;
      }
      if (new HeadRequest(str).send().getStatusCode() != 500) {
        RMLog.logV("ServerDiagnosticTests: received response from " + str);
        return 0;
      }
      RMLog.logV("ServerDiagnosticTests: no response from " + str);
      return result;
    }
    return 0;
  }

  private final String buildResultCode() {
    String code =
        getClientStatus()
            + getNetworkStatus()
            + getUrlStatus()
            + "-"
            + getTermsUrlStatus()
            + "";
    RMLog.logV("ServerDiagnosticTests: result = " + code);
    return code;
  }

  private final boolean isResolvable(String str) {
    boolean result;
    try {
      String hostAddress = InetAddress.getByName(str).getHostAddress();
      if (hostAddress == null || hostAddress.length() == 0) {
        result = true;
      } else {
        result = false;
      }
      result = !result;
    } catch (Exception ex) {
      result = false;
    }
    return result;
  }

  private final String getClientStatus() {
    BaseSettings ps = PassiveSettings.INSTANCE;
    String clientId = ps.getString("clientId");
    if (clientId != null && clientId.length() != 0) {
      int revision2 = ps.getInteger("revision");
      if (revision2 == 0) {
        return "S";
      }
      if (InternalSettings.INSTANCE.getBoolean("onboardingComplete")) {
        return "N";
      }
      else {
        return "L";
      }
    }
    return "R";
  }

  private final String getUrlStatus() {
    BaseSettings settings = PassiveSettings.INSTANCE;
    int code = testUrl(settings.getString("urlRegistration"), 1);
    return String.valueOf(testUrl(settings.getString("urlGetSettings"), 2) | code);
  }

  private final String getNetworkStatus() {
    int result = 0;
    Context context = ContextProvider.Companion.getApplicationContext();
    if (!ConnectivityUtils.INSTANCE.isNetworkConnected(context)) {
      result |= 1;
    }
    if (!isResolvable("google.com")) {
      result |= 2;
    }
    int code = testUrl("https://google.com/", 4);
    return String.valueOf(result | code);
  }

  private final String getTermsUrlStatus() {
    BaseSettings ServerSettings = PassiveSettings.INSTANCE;
    int code = testUrl(ServerSettings.getString("termsUrl"), 1);
    int code2 = code | testUrl(ServerSettings.getString("privacyPolicyUrl"), 2);
    int code3 = code2 | testUrl(ServerSettings.getString("licenceUrl"), 4) | testUrl(ServerSettings.getString("faqUrl"), 8);
    int code4 = code3 | testUrl(ServerSettings.getString("urlDgpUpload"), 16);
    int tempCode = code4 | testUrl("https://api.service.example/v1/translation-manager/os/1/translations/en/", 128);
    int code5 = tempCode;
    return String.valueOf(code5 | testUrl(ServerSettings.getString("appStringsUrl"), 256) | testUrl(ServerSettings.getString("ipv4TimeSyncUrl"), 2048));
  }

  private static final void runTests() {
    ServerDiagnosticTests instance1 = instance;
    String result = instance1.buildResultCode();
    boolean isSuccess = StringsKt.endsWith(result, "00-0", false);
    SdkBroadcaster.INSTANCE.broadcastServerDiagnosticTestsComplete(isSuccess, result);
  }

  public final void runTestsAsync() {
    new Thread(() -> ServerDiagnosticTests.runTests()).start();
  }
}
