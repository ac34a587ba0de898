#!/usr/bin/env python3
"""Stand-in for the wallpaper API server, which can't be had here.

It answers the app's ApiInterface.getLatestList from a folder of images, with one sub-folder per
category id ("10" is the latest list), newest file first, and serves the image files themselves:

    python3 stubs/wallpaper_api.py <images folder> <port>

    GET /scripts/list?category=10&size=ico_v&page=1&kind=previews&limit=50
        {"previews": [{"id", "url", "imageUHD", "imageFullHD"}, ...], "count", "paging", "status"}
    GET /scripts/<ico_v|pic_v|orsrc>/<category>/<file>
        the file; all three size tags serve the same bytes

Point the app at it with -Dwallpaper.api=http://127.0.0.1:<port>/scripts/
"""
import json
import mimetypes
import os
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

SIZE_TAGS = ("ico_v", "pic_v", "orsrc")


def images(root, category):
    folder = os.path.join(root, category)
    if category.startswith(".") or not os.path.isdir(folder):
        return []
    names = [n for n in os.listdir(folder) if not n.startswith(".") and os.path.isfile(os.path.join(folder, n))]
    return sorted(names, key=lambda n: (-os.path.getmtime(os.path.join(folder, n)), n))


class Handler(BaseHTTPRequestHandler):
    root = "."

    def do_GET(self):
        parts = urlsplit(self.path)
        segments = [unquote(s) for s in parts.path.split("/") if s]
        if segments == ["scripts", "list"]:
            self.list(parse_qs(parts.query))
        elif len(segments) == 4 and segments[0] == "scripts" and segments[1] in SIZE_TAGS:
            self.image(segments[2], segments[3])
        else:
            self.send_error(404)

    def list(self, query):
        try:
            category = query["category"][0]
            size = query.get("size", ["ico_v"])[0]
            kind = query.get("kind", ["previews"])[0]
            page = int(query.get("page", ["1"])[0])
            limit = int(query.get("limit", ["50"])[0])
        except (KeyError, ValueError):
            self.send_error(400, "category, and whole numbers for page and limit")
            return
        if page < 1 or limit < 1 or size not in SIZE_TAGS:
            self.send_error(400, "page and limit start at 1; size is one of " + ", ".join(SIZE_TAGS))
            return
        names = images(self.root, category)
        base = "http://%s/scripts/" % self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)

        def url(tag, name):
            return base + tag + "/" + quote(category) + "/" + quote(name)

        def page_url(number):
            if number < 1 or (number - 1) * limit >= len(names):
                return None
            return base + "list?category=%s&size=%s&page=%d&kind=%s&limit=%d" % (quote(category), size, number, kind, limit)

        items = [{"id": zlib.crc32((category + "/" + name).encode()) & 0x7FFFFFFF,
                  "url": url(size, name), "imageUHD": url("pic_v", name), "imageFullHD": url("orsrc", name)}
                 for name in names[(page - 1) * limit:page * limit]]
        body = {kind: items, "count": len(names),
                "paging": {"next": page_url(page + 1), "prev": page_url(page - 1)}, "status": True}
        self.send(json.dumps(body).encode(), "application/json")

    def image(self, category, name):
        if name not in images(self.root, category):
            self.send_error(404)
            return
        with open(os.path.join(self.root, category, name), "rb") as f:
            self.send(f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream")

    def send(self, data, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    if len(sys.argv) != 3:
        sys.exit("usage: wallpaper_api.py <images folder> <port>")
    Handler.root = sys.argv[1]
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2])), Handler)
    print("wallpaper API stand-in on http://127.0.0.1:%d/scripts/ serving %s" % (server.server_port, Handler.root))
    server.serve_forever()
