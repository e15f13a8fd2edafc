#!/usr/bin/env python3
"""Stand-in for the app's servers (www.produktinfo.example, www.product-api.example and
static.product-api.example), which cannot be had here. It answers the app's requests over HTTPS on
127.0.0.1:443 from stubs/data.json and the pictures in stubs/pictures, with the certificate that the
build makes in target/. Records go out in the {"data": ...} envelope; what is not found is a 404."""
import json
import os
import re
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

HERE = os.path.dirname(os.path.abspath(__file__))
TARGET = os.path.join(HERE, "..", "target")
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)


def every(records, **match):
    return [r for r in records if all(str(r.get(k)) == v for k, v in match.items())]


def first(records, **match):
    return next(iter(every(records, **match)), None)


ROUTES = [
    (r"/api/approval/byRegistrationName/(.*)/", lambda m: first(DATA["approvals"], registrationName=m)),
    (r"/api/product/approval/(\w+)/", lambda m: every(DATA["products"], approval=m)),
    (r"/api/warning/approval/(\w+)/", lambda m: every(DATA["warnings"], approval=m)),
    (r"/api/product/ean/(\w+)", lambda m: every(DATA["products"], ean=m)),
    (r"/api/product/(\w+)", lambda m: first(DATA["products"], did=m)),
]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = unquote(self.path)
        picture = re.fullmatch(r"/api/media/picture/(\w+)", path)
        if picture:
            file = os.path.join(HERE, "pictures", picture.group(1) + ".png")
            if os.path.isfile(file):
                with open(file, "rb") as f:
                    return self.answer(200, "image/png", f.read())
        for pattern, find in ROUTES:
            match = re.fullmatch(pattern, path)
            if match:
                found = find(match.group(1))
                if found is not None:
                    return self.answer(200, "application/json", json.dumps({"data": found}).encode())
                break
        self.answer(404, "application/json", b'{"error": "not found"}')

    def answer(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    try:
        server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    except OSError as e:
        sys.exit(f"stub server not started: {e}")
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(TARGET, "stub-cert.pem"), os.path.join(TARGET, "stub-key.pem"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
