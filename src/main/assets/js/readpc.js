(function(){
var R=window.mxRead;
if(!R){return;}
R.minLength=500;
R.core=function(){var n=R.findContent();if(!n||R.textLength(n)<R.minLength){return '';}return n.innerHTML;};
})();
