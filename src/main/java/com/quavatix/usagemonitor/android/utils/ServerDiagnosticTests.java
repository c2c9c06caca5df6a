/*
 * Runs connectivity checks on a background thread and broadcasts a result code built from them.
 * The code is a client-state letter, a network bit mask, a mask for the registration and settings
 * URLs, a dash, and then a mask for the remaining content URLs, each mask written in decimal.
 * Every URL check is a blocking HEAD request, so runTestsAsync moves the work off the calling
 * thread. The run counts as a success when the code ends in 00-0.
 */
package com.quavatix.usagemonitor.android.utils;

import android.content.Context;

import com.quavatix.usagemonitor.android.init.ContextProvider;
import com.quavatix.usagemonitor.android.network.HeadRequest;
import com.quavatix.usagemonitor.android.settings.BaseSettings;
import com.quavatix.usagemonitor.android.settings.InternalSettings;
import com.quavatix.usagemonitor.android.settings.PassiveSettings;

import java.net.HttpURLConnection;
import java.net.InetAddress;


public final class ServerDiagnosticTests {
  public static final ServerDiagnosticTests instance = new ServerDiagnosticTests();

  private ServerDiagnosticTests() {
  }

  // Returns 0 if the url is empty or answers, otherwise the given failure bit
  private final int testUrl(String url, int result) {
    if (url != null) {
      if (url.length() == 0) {
        return 0;
      }
      // Any status other than 500 counts as an answer; only a 500 status sets the failure bit.
      if (new HeadRequest(url).send().getStatusCode() != HttpURLConnection.HTTP_INTERNAL_ERROR) {
        RMLog.logV("ServerDiagnosticTests: received response from " + url);
        return 0;
      }
      RMLog.logV("ServerDiagnosticTests: no response from " + url);
      return result;
    }
    return 0;
  }

  /**
   * Example: an onboarded client with a working network, a settings URL that gets no response and
   * an FAQ URL that gets none gives N02-8, which fails the success check.
   */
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

  /**
   * True only when the lookup returns a non-empty address; a failed lookup or an empty address
   * both give false.
   */
  private final boolean isResolvable(String host) {
    boolean result;
    try {
      String hostAddress = InetAddress.getByName(host).getHostAddress();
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

  /**
   * The checks run in order: a missing or empty client id gives R, then revision 0 gives S, then
   * onboardingComplete picks N over L.
   */
  private final String getClientStatus() {
    BaseSettings ps = PassiveSettings.INSTANCE;
    String clientId = ps.getString("clientId");
    if (clientId != null && clientId.length() != 0) {
      int revision = ps.getInteger("revision");
      if (revision == 0) {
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
    // Bit 1 marks the registration URL and bit 2 the settings URL; if both fail the result is 3.
    return String.valueOf(testUrl(settings.getString("urlGetSettings"), 2) | code);
  }

  private final String getNetworkStatus() {
    // Bits: 1 means no network, 2 means the name lookup failed, 4 means the probe request failed.
    // If all three fail the result is 7.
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
    BaseSettings settings = PassiveSettings.INSTANCE;
    // Bitwise OR is used instead of a short-circuit operator, so every URL is requested even after
    // an earlier failure and the mask records all failures.
    int code = testUrl(settings.getString("termsUrl"), 1);
    int code2 = code | testUrl(settings.getString("privacyPolicyUrl"), 2);
    int code3 = code2 | testUrl(settings.getString("licenceUrl"), 4) | testUrl(settings.getString("faqUrl"), 8);
    int code4 = code3 | testUrl(settings.getString("urlDgpUpload"), 16);
    int code5 = code4 | testUrl("https://api.service.example/v1/translation-manager/os/1/translations/en/", 128);
    // The bits used are 1, 2, 4, 8, 16, 128, 256 and 2048, so each failed URL can be read back
    // from the decimal value; for example, 10 means the privacy policy and FAQ URLs failed.
    return String.valueOf(code5 | testUrl(settings.getString("appStringsUrl"), 256) | testUrl(settings.getString("ipv4TimeSyncUrl"), 2048));
  }

  private static final void runTests() {
    String result = instance.buildResultCode();
    // The client letter is not checked, so an unregistered client whose checks all pass, R00-0,
    // still counts as a success.
    boolean isSuccess = result.endsWith("00-0");
    SdkBroadcaster.INSTANCE.broadcastServerDiagnosticTestsComplete(isSuccess, result);
  }

  public final void runTestsAsync() {
    // Each call starts its own thread and returns at once; the outcome arrives only through the
    // broadcast.
    new Thread(() -> ServerDiagnosticTests.runTests()).start();
  }
}
