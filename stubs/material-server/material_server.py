#!/usr/bin/env python3
"""Stands in for the material server behind BaseApplicationCall.getGroupVideoUrl().

Serves, on any path other than /files/..., the theme group JSON that ThemesListHelper and
ThemesBeanCall.fromJson read, built from a folder of theme files, and serves those files under
/files/<name> with URLs pointing back at this server.

A theme in the folder is a video <theme>.mp4 with images <theme>_small.<ext> and
<theme>_big.<ext>, optionally <theme>_out.<ext> (the outside image) and <theme>.json (extra fields:
desc, index, is_hot, is_new, is_free, is_voice, like, is_outside). Themes are listed by name.

With --package, only requests whose packagename parameter equals it get status 1; others get
status 0 and no data.

    python3 material_server.py --dir themes --port 8080 [--host 127.0.0.1] [--package NAME]

Prints "serving http://HOST:PORT" once listening (--port 0 picks a free port).
"""
import argparse
import json
import os
import sys
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs, quote, unquote

MATERIAL_KEYS = ("desc",)
TOP_KEYS = ("index", "is_hot", "is_new", "is_free", "is_voice", "like")
TYPES = {".mp4": "video/mp4", ".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg",
         ".gif": "image/gif", ".webp": "image/webp", ".json": "application/json"}


def find_image(files, theme, suffix):
    for name in files:
        base, ext = os.path.splitext(name)
        if base == theme + suffix and ext.lower() in TYPES and ext.lower() not in (".mp4", ".json"):
            return name
    return None


def build_groups(folder, base_url):
    files = sorted(os.listdir(folder))
    url = lambda name: base_url + "/files/" + quote(name)
    conf = []
    for name in files:
        theme, ext = os.path.splitext(name)
        if ext.lower() != ".mp4":
            continue
        extra = {}
        if theme + ".json" in files:
            with open(os.path.join(folder, theme + ".json"), encoding="utf-8") as f:
                extra = json.load(f)
        small, big, out = (find_image(files, theme, s) for s in ("_small", "_big", "_out"))
        material = {"item_name": theme, "video_url": url(name),
                    "is_outside": int(extra.get("is_outside", 0))}
        if small:
            material["small_image_url"] = url(small)
        if big:
            material["big_image_url"] = url(big)
        if out:
            material["out_big_image"] = url(out)
        for key in MATERIAL_KEYS:
            if key in extra:
                material[key] = extra[key]
        item = {"material": material, "index": len(conf)}
        for key in TOP_KEYS:
            if key in extra:
                item[key] = extra[key]
        conf.append(item)
    return [{"title": os.path.basename(os.path.abspath(folder)), "conf": conf}]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        parts = urlsplit(self.path)
        if parts.path.startswith("/files/"):
            self.send_file(unquote(parts.path[len("/files/"):]))
            return
        package = parse_qs(parts.query).get("packagename", [""])[0]
        if self.server.package and package != self.server.package:
            body = {"status": 0, "data": []}
        else:
            host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
            body = {"status": 1, "data": build_groups(self.server.folder, "http://" + host)}
        self.send_body(200, "application/json", json.dumps(body).encode("utf-8"))

    def send_file(self, name):
        path = os.path.join(self.server.folder, name)
        if os.path.basename(name) != name or not os.path.isfile(path):
            self.send_body(404, "text/plain", b"not found")
            return
        with open(path, "rb") as f:
            data = f.read()
        ext = os.path.splitext(name)[1].lower()
        self.send_body(200, TYPES.get(ext, "application/octet-stream"), data)

    def send_body(self, code, kind, data):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description="Stand-in material server")
    parser.add_argument("--dir", default=os.path.join(os.path.dirname(__file__), "themes"))
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--package", default="")
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.folder = args.dir
    server.package = args.package
    print("serving http://%s:%d" % server.server_address[:2], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
