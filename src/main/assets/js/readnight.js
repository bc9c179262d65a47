(function(){
var id='mx_read_night_style';
if(document.getElementById(id)){return;}
var s=document.createElement('style');
s.id=id;
s.type='text/css';
s.innerHTML='html,body,body *{background-color:#1f1f1f !important;color:#8c8c8c !important;}a,a *{color:#5f82a8 !important;}img{opacity:0.6 !important;}';
(document.head||document.getElementsByTagName('head')[0]||document.documentElement).appendChild(s);
})();
