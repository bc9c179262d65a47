(function(){
var s=document.getElementById('mx_night_mode_style');
if(s&&s.parentNode){s.parentNode.removeChild(s);}
})();
