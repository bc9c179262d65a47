(function(){
var id='mx_night_mode_style';
if(document.getElementById(id)){return;}
var s=document.createElement('style');
s.id=id;
s.type='text/css';
s.innerHTML='html,body,div,p,span,td,th,tr,table,li,ul,ol,dl,dt,dd,form,section,article,header,footer,nav,aside,h1,h2,h3,h4,h5,h6,pre,blockquote,font,b,strong,em,i,label,input,textarea,select,button{background-color:#1f1f1f !important;background-image:none !important;color:#8c8c8c !important;border-color:#3a3a3a !important;}a,a *{color:#5f82a8 !important;}img,video{opacity:0.6 !important;}';
(document.head||document.getElementsByTagName('head')[0]||document.documentElement).appendChild(s);
})();
