// Stand-in script of the portal replacement's home pages: asks the app for the session, then shows the unread announcements.
function go(type) {
	location.href = location.pathname + '?type=' + type;
}
function getToken(token, deviceId, os, version) {
	var x = new XMLHttpRequest();
	x.open('POST', '{HOST}api/shop/GetfindAnnouncementColumnList');
	x.onload = function () {
		if (x.responseText.indexOf('HttpCookie失效') >= 0) {
			go('tokenInvalid');
			return;
		}
		var root = JSON.parse(x.responseText).root, n = 0;
		for (var i = 0; i < root.length; i++) {
			n += root[i].unCount || 0;
		}
		document.getElementById('unread').textContent = n > 0 ? '(' + n + ')' : '';
	};
	x.send(JSON.stringify({epecMobile: token, isHaveToken: '1'}));
}
go('requestToken');
