#!/usr/bin/env python3
"""Stand-in for the station server's HTTP interface (GET :8999/client).

Each request names one parameter whose value is signed as HttpUtil.sign does ("text|hex of
HMAC-SHA256(text) under the request key"); a wrong signature gets 403. The answer is the marker
===name=== and records ending in "@@", read from the local PostgreSQL with psql:
island_udp_value (pos_data.island_udp), tank_stock (pos_data.tank_data, record i is tank i+1),
station_entries (inv_data.s_station) and station_value ("1" when inv_data.s_station has the
signed id+mark+"2" at the asked version, else "0").
"""
import hashlib
import hmac
import os
import subprocess
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

KEY = os.environ.get("STATION_KEY", "<request-key>").encode()
NAMES = ("island_udp_value", "tank_stock", "station_entries", "station_value")


def rows(db, sql, **values):
    cmd = ["psql", "-h", "127.0.0.1", "-U", "postgres", "-d", db, "-AtX", "-F", "#", "-v", "ON_ERROR_STOP=1"]
    for name, value in values.items():
        cmd += ["-v", f"{name}={value}"]
    out = subprocess.run(cmd, input=sql, capture_output=True, text=True, check=True).stdout
    return [line for line in out.splitlines() if line]


def verified(signed):
    text, _, mac = signed.rpartition("|")
    expected = hmac.new(KEY, text.encode(), hashlib.sha256).hexdigest()
    return text if hmac.compare_digest(mac, expected) else None


def answer(name, text, query):
    if name == "island_udp_value":
        return rows("pos_data", "select island, gun_no, oil_name, liter, amount, status from island_udp order by island, gun_no")
    if name == "tank_stock":
        stock = dict(r.split("#") for r in rows("pos_data", "select tank_no, stock from tank_data where stock is not null"))
        return [stock.get(str(n), "") for n in range(1, max(map(int, stock), default=0) + 1)]
    if name == "station_entries":
        return rows("inv_data", "select id, soft_version, mark from s_station order by id")
    count = rows("inv_data", "select count(*) from s_station where id || mark || '2' = :'key' and soft_version = :'version'",
                 key=text, version=query.get("version", [""])[0])
    return ["1" if int(count[0]) > 0 else "0"]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        query = parse_qs(urlparse(self.path).query)
        name = next((n for n in NAMES if n in query), None)
        if urlparse(self.path).path != "/client" or name is None:
            return self.send_error(404)
        text = verified(query[name][0])
        if text is None:
            return self.send_error(403)
        records = answer(name, text, query)
        body = f"==={name}===" + (records[0] if name == "station_value" else "".join(r + "@@" for r in records))
        data = body.encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("STATION_PORT", "8999"))), Handler).serve_forever()
