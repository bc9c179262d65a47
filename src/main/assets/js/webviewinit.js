(function(){
if(!window.MXScriptObject||window.MXScriptObject.ready){return;}
window.MXScriptObject.ready=true;
if(typeof window.onMXScriptObjectReady=='function'){window.onMXScriptObjectReady(window.MXScriptObject);}
var e=document.createEvent('Event');e.initEvent('MXScriptObjectReady',true,true);document.dispatchEvent(e);
})();
