<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>SNMP agent</title>
<style>
body { font-family: sans-serif; }
table { border-collapse: collapse; }
th, td { border: 1px solid #999; padding: 2px 6px; }
.ERROR { color: #b00; }
</style>
</head>
<body>
<h1>SNMP agent</h1>
<p>Desk: <b id="state">no connection to the agent</b></p>
<p id="alert"></p>
<table>
<thead><tr><th>Type</th><th>Source</th><th>Summary</th><th>Description</th><th>Date raised</th></tr></thead>
<tbody id="messages"></tbody>
</table>
<form id="snmp">
<h2>SNMP managers</h2>
<p>Manager 1: IP <input name="address"> port <input name="port" type="number"></p>
<p>Manager 2: IP <input name="address2"> port <input name="port2" type="number"> (port 0: none)</p>
<button>Save</button>
</form>
<form id="http">
<h2>HTTP server</h2>
<p>Port <input name="port" type="number"> <button>Save</button></p>
</form>
<script>
var types = ["Info", "Warning", "Error", "Unknown"];
var state = document.getElementById("state");
var messages = document.getElementById("messages");
var forms = { SNMP_CONFIG_OLD: document.getElementById("snmp"), HTTP_CONFIG_OLD: document.getElementById("http") };
var socket = new WebSocket("ws://" + location.host + "/");

function add(message) {
	remove(message.id);
	var row = messages.insertRow();
	row.id = "message" + message.id;
	[types[Math.min(message.type, 3)], message.source, message.summary, message.description, message.dateRaised].forEach(function (text) {
		row.insertCell().textContent = text;
	});
}

function remove(id) {
	var row = document.getElementById("message" + id);
	if (row) row.remove();
}

function save(form, command) {
	form.onsubmit = function (event) {
		event.preventDefault();
		var data = { command: command };
		for (var i = 0; i < form.elements.length; i++) {
			var input = form.elements[i];
			if (input.name) data[input.name] = input.type == "number" ? Number(input.value) : input.value;
		}
		socket.send(JSON.stringify(data));
	};
}
save(forms.SNMP_CONFIG_OLD, "SNMP_CONFIG_NEW");
save(forms.HTTP_CONFIG_OLD, "HTTP_CONFIG_NEW");

socket.onmessage = function (event) {
	var data = JSON.parse(event.data);
	if (Array.isArray(data)) {
		data.forEach(add);
	} else if (data.messages) {
		data.messages.forEach(add);
	} else if (data.closed) {
		data.closed.forEach(function (closed) { remove(closed.id); });
	} else if (data.command == "status") {
		state.textContent = data.status;
	} else if (data.command == "clear") {
		messages.innerHTML = "";
	} else if (data.command == "alert") {
		var alert = document.getElementById("alert");
		alert.textContent = data.message;
		alert.className = data.level;
	} else if (forms[data.command]) {
		for (var name in data) {
			var input = forms[data.command].elements[name];
			if (input) input.value = data[name];
		}
	}
};

socket.onclose = function () {
	state.textContent = "no connection to the agent";
};
</script>
</body>
</html>
