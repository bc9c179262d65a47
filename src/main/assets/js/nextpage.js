(function(){
if(typeof nextpage=='undefined'){return;}
var words=['下一页','下一頁','下页','下一章','next','next page','»','>>'];
var a=document.getElementsByTagName('a');
for(var i=0;i<a.length;i++){
var t=(a[i].innerText||a[i].textContent||'').replace(/^\s+|\s+$/g,'').toLowerCase();
var h=a[i].href||'';
if(h.indexOf('http')!=0||h==location.href){continue;}
for(var w=0;w<words.length;w++){if(t==words[w]){nextpage.notifyFoundNextPage(h,location.href);return;}}
}
})();
