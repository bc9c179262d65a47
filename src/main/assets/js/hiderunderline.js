(function(){
var old=document.getElementById('mx_underline_style');
if(old&&old.parentNode){old.parentNode.removeChild(old);}
var s=document.createElement('style');
s.id='mx_underline_style';
s.type='text/css';
s.innerHTML='a,a *{text-decoration:none !important;}';
(document.head||document.getElementsByTagName('head')[0]||document.documentElement).appendChild(s);
})();
