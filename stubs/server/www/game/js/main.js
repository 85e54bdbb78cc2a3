// Stand-in game script: answers the app's callbacks through the bridge MyBridgeWebView adds.
function getLoginDataCallBack(data) { window.tzBridge.log("login data: " + data); }
function wxLoginCallBack(code) { window.tzBridge.log("wx login: " + code); }
function wxBindCallBack(codeAndAppId) { window.tzBridge.log("wx bind: " + codeAndAppId); }
