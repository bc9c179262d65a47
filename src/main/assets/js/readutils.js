(function(){
var R=window.mxRead=window.mxRead||{};
R.minLength=500;
R.textLength=function(n){if(!n){return 0;}var t=n.innerText||n.textContent||'';return t.replace(/\s+/g,'').length;};
R.linkLength=function(n){var a=n.getElementsByTagName('a');var l=0;for(var i=0;i<a.length;i++){l+=R.textLength(a[i]);}return l;};
R.findContent=function(){
if(!document.body){return null;}
var scores=[];var nodes=[];
var add=function(node,score){var i=nodes.indexOf(node);if(i<0){nodes.push(node);scores.push(score);}else{scores[i]+=score;}};
var ps=document.body.getElementsByTagName('p');
for(var i=0;i<ps.length;i++){var p=ps[i];var len=R.textLength(p)-R.linkLength(p);if(len>20&&p.parentNode){add(p.parentNode,len);}}
var divs=document.body.getElementsByTagName('div');
for(var j=0;j<divs.length;j++){var d=divs[j];var own=0;for(var c=d.firstChild;c;c=c.nextSibling){if(c.nodeType==3){own+=c.nodeValue.replace(/\s+/g,'').length;}else if(c.nodeName=='BR'){own+=1;}}if(own>20){add(d,own);}}
var best=null;var bestScore=0;
for(var k=0;k<nodes.length;k++){if(scores[k]>bestScore){bestScore=scores[k];best=nodes[k];}}
return best;
};
R.core=function(){var n=R.findContent();if(!n||R.textLength(n)<R.minLength){return '';}return n.innerHTML;};
R.nextWords=['下一页','下一頁','下页','下一章','next','next page','»','>>','>'];
R.nextPageUrl=function(){
var a=document.getElementsByTagName('a');
for(var i=0;i<a.length;i++){
var t=(a[i].innerText||a[i].textContent||'').replace(/^\s+|\s+$/g,'').toLowerCase();
var h=a[i].href||'';
if(h.indexOf('http')!=0||h==location.href){continue;}
for(var w=0;w<R.nextWords.length;w++){if(t==R.nextWords[w]||(t.length<12&&t.indexOf(R.nextWords[w])==0&&R.nextWords[w].length>2)){return h;}}
}
return '';
};
})();
