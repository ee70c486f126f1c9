// The stand-in's banner: an image ad that fills the spot and opens its click URL when tapped.
document.write('<a href="#" onclick="mraid.open(\'{{base}}/track/banner-click\');return false;"><img src="{{base}}/img/image.png" width="' + adstir_vars.width + '" height="' + adstir_vars.height + '"></a>');
mraid.call("fill");
