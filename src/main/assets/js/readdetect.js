(function(){
var R=window.mxRead;
if(!R||!R.core||typeof readdetect=='undefined'){return;}
var body=R.core();
if(body.length>0){readdetect.onReadModeDetected(body,R.nextPageUrl());}
})();
