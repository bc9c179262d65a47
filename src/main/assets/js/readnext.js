(function(){
var R=window.mxRead;
if(!R||!R.core||typeof readnext=='undefined'){return;}
readnext.onReadNext(R.core(),R.nextPageUrl(),document.title);
})();
