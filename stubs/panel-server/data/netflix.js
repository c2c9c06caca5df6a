// Service processor script for the stand-in server: it reports back through the app's bridge (nativeInterface).
var rmLoginProcessor = {
  onPageFinished: function (url, state, isUserRequested, isMainFrame) {
    nativeInterface.setStatusMessage("sp_netflix_please_login");
    if (url.indexOf("/login/done") >= 0) { nativeInterface.setState("DONE_CONNECTING"); }
  },
  onRequest: function () {},
  onUserAgentChanged: function () {},
  onProfileListApproved: function () { nativeInterface.setState("DONE_CONNECTING"); }
};
var rmSyncProcessor = {
  onPageFinished: function (url, state, isPageLoad) { nativeInterface.setSyncStatus("Success", "synced"); },
  onUserAgentChanged: function () {}
};
