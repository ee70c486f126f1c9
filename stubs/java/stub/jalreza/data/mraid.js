// The MRAID bridge of the stand-in: tells the SDK through adstir:// alerts.
var mraid = {
  call: function (name, params) { alert("adstir://" + JSON.stringify({"function": name, "parameters": params || []})); },
  open: function (url) { mraid.call("open", [url]); },
  close: function () { mraid.call("close"); },
  expand: function () { mraid.call("expand"); },
  getState: function () { return "default"; }
};
mraid.call("init");
