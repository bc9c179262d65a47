(function(){
var R=window.mxRead;
if(!R){return;}
R.minLength=200;
R.core=function(){var n=R.findContent()||document.body;if(!n||R.textLength(n)<R.minLength){return '';}return n.innerHTML;};
})();
