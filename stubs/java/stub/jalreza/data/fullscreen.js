// The stand-in's fullscreen ad: an image over the whole screen with a close button.
document.write('<img src="{{base}}/img/image.png" style="width:100%" onclick="mraid.open(\'{{base}}/track/fullscreen-click\')"><button onclick="mraid.close()">&times;</button>');
mraid.call("expand");
