(function(){
if(window.MXScriptObject||typeof MXJSObject=='undefined'){return;}
var callbacks={};var seq=0;
window.MXScriptObject={
call:function(sel,args,callback){var id='cb'+(++seq);if(callback){callbacks[id]=callback;}MXJSObject.jsCall(JSON.stringify({callbackId:id,sel:sel,args:args||[]}));return id;},
nativeCallback:function(id,result){var cb=callbacks[id];if(cb){delete callbacks[id];cb(result);}}
};
})();
