#!/usr/bin/env python3
"""Stand-in server for the app's remote services (none of them can be reached here).

It answers on 127.0.0.1:80 and :443 for every host name the app calls, dispatching by the Host
header, with answers computed from the request over the data in catalogue.json beside it: the
Duomi, Kuwo and NetEase music APIs, the video API and watch page, the charts and categories, the
search suggestions, the invite and notice services (/client, Base64 bodies as SecurityTool
writes them), and small generated images, audio and ad pages for the URLs those answers carry.

At start it makes, in the directory given by --dir: a key and certificate (keytool, SAN = the
https host names, converted for Python with openssl), a trust store with a generated password for
the JVM, a hosts file mapping every host name to 127.0.0.1, and jvm.args holding the three JVM
settings that point a JVM at this server. Then it writes "ready". stubs/with-server.sh runs it.
"""
import argparse
import base64
import errno
import hashlib
import html
import http.client
import json
import os
import re
import secrets
import signal
import socket
import ssl
import struct
import subprocess
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "catalogue.json"), encoding="utf-8") as f:
    CAT = json.load(f)

ARTISTS = {(a["source"], a["id"]): a for a in CAT["artists"]}
ALBUMS = {(a["source"], a["id"]): a for a in CAT["albums"]}
SONGS = {(s["source"], s["id"]): s for s in CAT["songs"]}
SRC_CODES = {"xm": 1, "dm": 2, "kw": 3, "ns": 4, "yt": 5}
REGIONS = ("jp", "tw", "us")
YT_KEYS = CAT["youtube"]
ITAGS = {"hd720": 22, "medium": 18, "small": 36}
STREAM_HOST = "rr1---sn-stub.googlevideo.com"


# ----------------------------------------------------------------------------- catalogue helpers
def songs_of(source):
    return [s for s in CAT["songs"] if s["source"] == source]


def albums_of(source):
    return [a for a in CAT["albums"] if a["source"] == source]


def artist(item):
    return ARTISTS[(item["source"], item["artist"])]


def album(song):
    return ALBUMS[(song["source"], song["album"])]


def tracks(alb):
    return [s for s in CAT["songs"] if s["source"] == alb["source"] and s["album"] == alb["id"]]


def plain(text):
    return html.unescape(text)


def matches(keyword, *fields):
    words = keyword.lower().split()
    text = " ".join(plain(f) for f in fields).lower()
    return bool(words) and all(w in text for w in words)


def page(items, offset, size):
    offset = max(offset, 0)
    return items[offset:offset + max(size, 0)]


def num(value, default):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def seconds(duration):
    m = re.fullmatch(r"PT(?:(\d+)H)?(?:(\d+)M)?(?:(\d+)S)?", duration)
    h, mi, s = (int(x or 0) for x in m.groups())
    return h * 3600 + mi * 60 + s


def logo(source, kind, item_id):
    """Image URL of an album (or artist) cover, in the form each source's answers carry."""
    if source == 2:
        return "http://img.kxting.cn/%s/%s.jpg" % ("album" if kind == "album" else "singer", item_id)
    if source == 3:
        return ("http://img4.sycdn.kuwo.cn/star/albumcover/100/%s/%s.jpg" % (item_id[:2], item_id) if kind == "album"
                else "http://img4.sycdn.kuwo.cn/star/starheads/100/%s.jpg" % item_id)
    if source == 4:
        return "http://p1.music.126.net/%s/%s.jpg" % (kind, item_id)
    if kind == "album":
        return thumbs(tracks(ALBUMS[(5, item_id)])[0]["id"])["high"]["url"]
    return "https://i.ytimg.com/ch/%s/photo.jpg" % item_id


def duomi_proxy(path):
    return ("http://photo.cdn.duomi.com/imageproxy2/dimgm/scaleImage?url=url=http://img.kxting.cn/%s"
            "&w=150&h=150&s=100&c=0&o=0" % path)


def thumbs(video_id):
    sizes = (("default", "default", 120, 90), ("medium", "mqdefault", 320, 180), ("high", "hqdefault", 480, 360))
    return {k: {"url": "https://i.ytimg.com/vi/%s/%s.jpg" % (video_id, f), "width": w, "height": h}
            for k, f, w, h in sizes}


# ----------------------------------------------------------------------------- answers
class Answer:
    def __init__(self, status=200, body=b"", ctype="text/plain; charset=UTF-8"):
        self.status, self.body, self.ctype = status, body, ctype


def jsonify(obj, status=200):
    return Answer(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=UTF-8")


def text(s, status=200, ctype="text/plain; charset=UTF-8"):
    return Answer(status, s.encode("utf-8"), ctype)


NOT_FOUND = lambda: text("not found", 404)


def png(width, height, seed):
    rgb = bytes(hashlib.md5(seed.encode("utf-8")).digest()[:3])
    raw = b"".join(b"\x00" + rgb * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def image(req):
    """A solid PNG whose colour follows the image's path; the Duomi proxy's w/h give its size."""
    seed = req.query.get("url", req.path)
    name = req.path.rsplit("/", 1)[-1]
    if not (req.query.get("url") or name.endswith((".jpg", ".png"))):
        return NOT_FOUND()
    w, h = {"default.jpg": (120, 90), "mqdefault.jpg": (320, 180), "hqdefault.jpg": (480, 360)}.get(name, (100, 100))
    w, h = min(num(req.query.get("w"), w), 480), min(num(req.query.get("h"), h), 480)
    return Answer(200, png(max(w, 1), max(h, 1), seed), "image/png")


def audio(frames=20, ctype="audio/mpeg"):
    """Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono, 417 bytes each)."""
    return Answer(200, (b"\xff\xfb\x90\xc0" + bytes(413)) * frames, ctype)


# ----------------------------------------------------------------------------- Duomi (source 2)
def dm_track(s):
    alb, art = album(s), artist(s)
    return {"id": s["id"], "title": s["name"],
            "album": {"id": alb["id"], "name": alb["name"], "cover": "album/%s.jpg" % alb["id"]},
            "artists": [{"id": art["id"], "name": art["name"]}]}


def dm_album(a):
    art = artist(a)
    return {"id": a["id"], "name": a["name"], "artists": [{"id": art["id"], "name": art["name"]}],
            "cover": logo(2, "album", a["id"]), "num_tracks": len(tracks(a))}


def duomi(req):
    kw, q = req.query.get("kw", ""), req.query
    offset = (max(num(q.get("pi"), 1), 1) - 1) * num(q.get("pz"), 20)
    size = num(q.get("pz"), 20)
    if req.path == "/search-ajaxsearch-searchall":
        found = [s for s in songs_of(2) if matches(kw, s["name"], artist(s)["name"], album(s)["name"])]
        albs = [a for a in albums_of(2) if matches(kw, a["name"], artist(a)["name"])]
        return jsonify({"total_tracks": len(found), "tracks": [dm_track(s) for s in page(found, offset, size)],
                        "total_albums": len(albs), "albums": [dm_album(a) for a in page(albs, offset, size)]})
    if req.path == "/search-ajaxsearch-searchsinger":
        arts = [a for a in CAT["artists"] if a["source"] == 2 and matches(kw, a["name"])]
        return jsonify({"total": len(arts), "artists": [
            {"id": a["id"], "name": a["name"], "portrait": logo(2, "singer", a["id"]),
             "num_albums": sum(1 for b in albums_of(2) if b["artist"] == a["id"]),
             "num_tracks": sum(1 for s in songs_of(2) if s["artist"] == a["id"])} for a in page(arts, offset, size)]})
    if req.path == "/singer-ajaxsinger-albums":
        albs = [a for a in albums_of(2) if a["artist"] == q.get("id")]
        return jsonify({"total": len(albs), "albums": [dm_album(a) for a in page(albs, offset, size)]})
    if req.path == "/singer-ajaxsinger-albumsongs":
        a = ALBUMS.get((2, q.get("id")))
        if not a:
            return jsonify({"error": "no such album"}, 404)
        body = dm_album(a)
        body.update(cover="album/%s.jpg" % a["id"], tracks=[dm_track(s) for s in tracks(a)])
        return jsonify(body)
    return NOT_FOUND()


def duomi_play(req):
    if req.path == "/third-ajaxthird-play" and (2, req.query.get("id")) in SONGS:
        return audio()
    return NOT_FOUND()


def duomi_lyric(req):
    m = re.fullmatch(r"/down/(\w+)\.lrc(?:%20| )*", req.path)
    s = SONGS.get((2, m.group(1))) if m else None
    if not s or not s.get("lrc"):
        return NOT_FOUND()
    lines = ["[ti:%s]" % s["name"], "[ar:%s]" % artist(s)["name"], "[al:%s]" % album(s)["name"]]
    lines += ["[%s]%s" % tuple(l.split(" ", 1)) for l in s["lrc"]]
    return Answer(200, ("\r\n".join(lines) + "\r\n").encode("gbk"), "text/plain; charset=GBK")


# ----------------------------------------------------------------------------- Kuwo (source 3)
def kw_pic(album_id):
    return "120/%s/%s.jpg" % (album_id[:2], album_id)


def kuwo_search(req):
    q = req.query
    if req.path != "/r.s":
        return NOT_FOUND()
    if q.get("stype") == "albuminfo":
        a = ALBUMS.get((3, q.get("albumid")))
        if not a:
            return jsonify({"result": "error", "msg": "album not found"}, 404)
        return jsonify({"albumid": a["id"], "name": a["name"], "artist": artist(a)["name"], "pic": kw_pic(a["id"]),
                        "songnum": str(len(tracks(a))),
                        "musiclist": [{"id": s["id"], "name": s["name"], "artist": artist(s)["name"]} for s in tracks(a)]})
    kw, pn, rn = q.get("all", ""), num(q.get("pn"), 0), num(q.get("rn"), 20)
    if q.get("ft") == "music":
        found = [s for s in songs_of(3) if matches(kw, s["name"], artist(s)["name"], album(s)["name"])]
        return jsonify({"TOTAL": str(len(found)), "PN": str(pn), "RN": str(rn), "abslist": [
            {"MUSICRID": "MUSIC_" + s["id"], "SONGNAME": s["name"], "ARTIST": artist(s)["name"], "ARTISTID": s["artist"],
             "ALBUM": album(s)["name"], "ALBUMID": s["album"]} for s in page(found, pn * rn, rn)]})
    if q.get("ft") == "album":
        found = [a for a in albums_of(3) if matches(kw, a["name"], artist(a)["name"])]
        return jsonify({"total": str(len(found)), "pn": str(pn), "rn": str(rn), "albumlist": [
            {"albumid": a["id"], "name": a["name"], "artist": artist(a)["name"], "pic": kw_pic(a["id"])}
            for a in page(found, pn * rn, rn)]})
    return NOT_FOUND()


def kw_song(rid):
    return SONGS.get((3, rid[len("MUSIC_"):])) if (rid or "").startswith("MUSIC_") else None


def kuwo_anti(req):
    s = kw_song(req.query.get("rid"))
    if req.path != "/anti.s" or req.query.get("type") != "convert_url" or not s:
        return NOT_FOUND()
    fmt = req.query.get("format", "mp3").split("|")[0] or "mp3"
    return text("http://other.web.ra01.sycdn.kuwo.cn/resource/n1/%s.%s" % (s["id"], fmt))


def kuwo_logo(req):
    s = kw_song(req.query.get("rid"))
    if req.path != "/webmusic/sj/dtflagdate" or not s:
        return NOT_FOUND()
    return text("%s,%s,%s" % (req.query.get("flag", ""), "MUSIC_" + s["id"], logo(3, "album", s["album"])))


def kuwo_media(req):
    m = re.fullmatch(r"/resource/n1/(\d+)\.\w+", req.path)
    return audio() if m and (3, m.group(1)) in SONGS else NOT_FOUND()


# ----------------------------------------------------------------------------- NetEase (source 4)
def ne_artist(a):
    return {"id": int(a["id"]), "name": a["name"], "picUrl": logo(4, "artist", a["id"]),
            "albumSize": sum(1 for b in albums_of(4) if b["artist"] == a["id"])}


def ne_album(a, with_songs=False):
    body = {"id": int(a["id"]), "name": a["name"], "picUrl": logo(4, "album", a["id"]), "artist": ne_artist(artist(a)),
            "size": len(tracks(a))}
    if with_songs:
        body["songs"] = [ne_song(s) for s in tracks(a)]
    return body


def ne_song(s):
    art = artist(s)
    return {"id": int(s["id"]), "name": s["name"], "artists": [{"id": int(art["id"]), "name": art["name"]}],
            "album": ne_album(album(s)),
            "mp3Url": "http://m2.music.126.net/%s/%s.mp3" % (hashlib.md5(s["id"].encode()).hexdigest()[:16], s["id"])}


def netease(req):
    q = req.query
    if req.path == "/api/search/get/web" and req.method == "POST":
        form = {k: v[0] for k, v in parse_qs(req.body.decode("utf-8"), keep_blank_values=True).items()}
        kw, limit, kind = form.get("s", ""), num(form.get("limit"), 30), form.get("type", "1")
        offset = num(form.get("offset"), (max(num(form.get("page"), 1), 1) - 1) * limit)
        if not kw.strip():
            return jsonify({"code": 400, "msg": "keyword missing"})
        if kind == "1":
            found = [s for s in songs_of(4) if matches(kw, s["name"], artist(s)["name"], album(s)["name"])]
            result = {"songs": [ne_song(s) for s in page(found, offset, limit)], "songCount": len(found)}
        elif kind == "10":
            found = [a for a in albums_of(4) if matches(kw, a["name"], artist(a)["name"])]
            result = {"albums": [ne_album(a) for a in page(found, offset, limit)], "albumCount": len(found)}
        elif kind == "100":
            found = [a for a in CAT["artists"] if a["source"] == 4 and matches(kw, a["name"])]
            result = {"artists": [ne_artist(a) for a in page(found, offset, limit)], "artistCount": len(found)}
        else:
            return jsonify({"code": 400, "msg": "unknown type"})
        return jsonify({"result": result, "code": 200})
    if req.path == "/api/song/detail":
        try:
            ids = json.loads(q.get("ids", "[]"))
        except ValueError:
            return jsonify({"code": 400, "msg": "bad ids"})
        ids = ids if isinstance(ids, list) else [ids]
        return jsonify({"songs": [ne_song(SONGS[(4, str(i))]) for i in ids if (4, str(i)) in SONGS], "code": 200})
    m = re.fullmatch(r"/api/album/(\d+)", req.path)
    if m:
        a = ALBUMS.get((4, m.group(1)))
        return jsonify({"album": ne_album(a, True), "code": 200} if a else {"code": 404, "msg": "album not found"})
    m = re.fullmatch(r"/api/artist/albums/(\d+)", req.path)
    if m:
        a = ARTISTS.get((4, m.group(1)))
        if not a:
            return jsonify({"code": 404, "msg": "artist not found"})
        albs = [b for b in albums_of(4) if b["artist"] == a["id"]]
        offset, limit = num(q.get("offset"), 0), num(q.get("limit"), 30)
        return jsonify({"artist": ne_artist(a), "hotAlbums": [ne_album(b) for b in page(albs, offset, limit)],
                        "more": offset + limit < len(albs), "code": 200})
    return NOT_FOUND()


def netease_media(req):
    m = re.fullmatch(r"/([0-9a-f]{16})/(\d+)\.mp3", req.path)
    ok = m and (4, m.group(2)) in SONGS and m.group(1) == hashlib.md5(m.group(2).encode()).hexdigest()[:16]
    return audio() if ok else NOT_FOUND()


# ----------------------------------------------------------------------------- charts, categories, suggestions
def chart_song(s, region):
    art, alb = artist(s), album(s)
    body = {"source": s["source"], "id": ("MUSIC_" + s["id"]) if s["source"] == 3 else s["id"], "name": plain(s["name"]),
            "album": alb["id"], "album_name": alb["name"], "artist": art["id"], "artist_name": art["name"]}
    if s["source"] == 2:
        body["logo"] = duomi_proxy("album/%s.jpg" % alb["id"])
    elif s["source"] in (3, 4):
        body["logo"] = logo(s["source"], "album", alb["id"])
    else:
        t = thumbs(s["id"])
        body.update(logo=t["high"]["url"], v_desc=s["desc"], v_publishTime=s["published"],
                    v_default_image=t["default"]["url"], v_medium_image=t["medium"]["url"],
                    v_high_image=t["high"]["url"], v_channelId=s["artist"], v_likeCount=s["likes"],
                    v_disLikeCount=s["dislikes"], v_viewCount=s["views"], v_commentCount=s["comments"],
                    v_favoriteCount=s["favorites"], v_duration=s["duration"])
    return body


def chart(songs, region):
    songs = sorted((s for s in songs if s["plays"][region] > 0), key=lambda s: -s["plays"][region])
    albums, artists = {}, {}
    for s in songs:
        albums[s["album"]] = albums.get(s["album"], 0) + s["plays"][region]
        artists[s["artist"]] = artists.get(s["artist"], 0) + s["plays"][region]
    src = songs[0]["source"] if songs else 0
    return {"songs": [chart_song(s, region) for s in songs],
            "albums": [{"source": src, "id": a, "name": ALBUMS[(src, a)]["name"], "artist": ALBUMS[(src, a)]["artist"],
                        "artist_name": artist(ALBUMS[(src, a)])["name"], "logo": logo(src, "album", a)}
                       for a in sorted(albums, key=lambda a: -albums[a])],
            "artists": [{"source": src, "id": a, "name": ARTISTS[(src, a)]["name"], "photo": logo(src, "artist", a)}
                        for a in sorted(artists, key=lambda a: -artists[a])]}


def charts(req):
    m = re.fullmatch(r"/rank/(\w+)/itunes/(\w+)/(?:last|cate/(cate|\d+))\.json", req.path)
    if not m or m.group(1) not in SRC_CODES or m.group(2) not in REGIONS:
        return NOT_FOUND()
    src, region, cate = SRC_CODES[m.group(1)], m.group(2), m.group(3)
    if cate is None:
        return jsonify(chart(songs_of(src), region))
    if cate == "cate":
        return jsonify([{"id": c["id"], "name": c["name"],
                         "url": "http://%s/rank/%s/itunes/%s/cate/%d.json" % (req.host, m.group(1), region, c["id"])}
                        for c in CAT["categories"]])
    if not any(c["id"] == int(cate) for c in CAT["categories"]):
        return NOT_FOUND()
    return jsonify(chart([s for s in songs_of(src) if int(cate) in s.get("cates", [])], region))


def suggest(req):
    q = req.query.get("query", "")
    names = [plain(x["name"]) for x in CAT["songs"] + CAT["artists"] + CAT["albums"]]
    found = sorted({n for n in names if q.strip() and q.lower() in n.lower()},
                   key=lambda n: (not n.lower().startswith(q.lower()), n.lower()))
    return jsonify([q, found[:8]])


def ad_page(req):
    if not req.path.startswith("/advertise/android/"):
        return NOT_FOUND()
    return text("<html><body style='margin:0;background:#ffe9a8;text-align:center'><b>Ad</b> %s</body></html>"
                % html.escape(req.path.rsplit("/", 1)[-1]), ctype="text/html; charset=UTF-8")


# ----------------------------------------------------------------------------- invite and notice services
INVITES = {"devices": {}, "codes": {}}
INVITE_LOCK = threading.Lock()
CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"


def device(uuid):
    d = INVITES["devices"].get(uuid)
    if d is None:
        while True:
            code = "".join(secrets.choice(CODE_CHARS) for _ in range(CAT["invite"]["code_length"]))
            if code not in INVITES["codes"]:
                break
        d = INVITES["devices"][uuid] = {"code": code, "friends": 0, "entered": None}
        INVITES["codes"][code] = uuid
    return d


def client_request(req):
    """The /client body: Base64 of the UTF-8 JSON {"act", "uuid", "params"} (SecurityTool)."""
    try:
        request = json.loads(base64.b64decode(req.body, validate=False).decode("utf-8"))
        return request if isinstance(request, dict) and isinstance(request.get("params", {}), dict) else None
    except (ValueError, UnicodeDecodeError):
        return None


def client_answer(obj):
    return text(base64.b64encode(json.dumps(obj, ensure_ascii=False).encode("utf-8")).decode("ascii"))


def invite_service(req):
    if req.path != "/client" or req.method != "POST":
        return NOT_FOUND()
    request = client_request(req)
    if request is None:
        return text("bad request body", 400)
    act, uuid, params = request.get("act"), str(request.get("uuid") or ""), request.get("params") or {}
    if not uuid:
        return client_answer({"c": -1, "d": {"error_string": "no device id"}})
    with INVITE_LOCK:
        me = device(uuid)
        if act == "user/login":
            return client_answer({"c": 0, "d": {"code": me["code"], "friends": me["friends"],
                                                "limitation": CAT["invite"]["limitation"]},
                                  "s": CAT["invite"]["settings"] | {"youtube_key": ",".join(YT_KEYS["keys"])}})
        if act == "invite":
            code = str(params.get("code") or "").strip().upper()
            if not code:
                status = -10002
            elif me["entered"]:
                status = -10001
            elif code == me["code"]:
                status = -10004
            elif code not in INVITES["codes"]:
                status = -10003
            else:
                me["entered"] = code
                INVITES["devices"][INVITES["codes"][code]]["friends"] += 1
                status = 0
            return client_answer({"c": 0, "d": {"status": status}})
    return client_answer({"c": -2, "d": {"error_string": "unknown act %s" % act}})


def extra_service(req):
    if req.path != "/client" or req.method != "POST":
        return NOT_FOUND()
    request = client_request(req)
    if request is None:
        return text("bad request body", 400)
    if request.get("act") == "notice":
        return client_answer({"c": 0, "d": {"msg": base64.b64encode(CAT["notice"].encode("utf-8")).decode("ascii")}})
    return client_answer({"c": -2, "d": {"error_string": "unknown act %s" % request.get("act")}})


# ----------------------------------------------------------------------------- video API (https)
def yt_error(code, reason, message, domain="youtube.api"):
    return jsonify({"error": {"errors": [{"domain": domain, "reason": reason, "message": message}],
                              "code": code, "message": message}}, code)


def yt_key_error(key):
    if not key:
        return yt_error(403, "forbidden", "The request is missing a valid API key.", "global")
    if key in YT_KEYS["over_limit"]:
        return yt_error(403, "dailyLimitExceeded", "Daily Limit Exceeded", "usageLimits")
    if key not in YT_KEYS["keys"]:
        return yt_error(400, "keyInvalid", "API key not valid. Please pass a valid API key.", "usageLimits")
    return None


def token(offset):
    return base64.urlsafe_b64encode(("o%d" % offset).encode()).decode().rstrip("=")


def untoken(tok):
    try:
        m = re.fullmatch(r"o(\d+)", base64.urlsafe_b64decode(tok + "=" * (-len(tok) % 4)).decode())
        return int(m.group(1)) if m else None
    except (ValueError, UnicodeDecodeError):
        return None


def paged(kind, items, q, extra=None):
    size = min(max(num(q.get("maxResults"), 5), 0), 50)
    offset = untoken(q["pageToken"]) if q.get("pageToken") else 0
    if offset is None:
        return yt_error(400, "invalidPageToken", "The request specifies an invalid page token.")
    body = {"kind": "youtube#%sListResponse" % kind}
    if offset + size < len(items):
        body["nextPageToken"] = token(offset + size)
    body.update(extra or {})
    body["pageInfo"] = {"totalResults": len(items), "resultsPerPage": size}
    body["items"] = items[offset:offset + size]
    return jsonify(body)


def v_snippet(v):
    return {"publishedAt": v["published"], "channelId": v["artist"], "title": v["name"], "description": v["desc"],
            "thumbnails": thumbs(v["id"]), "channelTitle": artist(v)["name"], "liveBroadcastContent": "none"}


def yt_search(q):
    region = q.get("regionCode", "").upper()
    kinds = set((q.get("type") or "video,playlist").split(","))
    videos = [v for v in songs_of(5) if region not in v.get("blocked", [])]
    lists = []
    if q.get("relatedToVideoId"):
        base = SONGS.get((5, q["relatedToVideoId"]))
        if not base:
            return yt_error(404, "videoNotFound", "The video identified by relatedToVideoId cannot be found.")
        score = lambda v: 2 * len(set(v["cates"]) & set(base["cates"])) + (v["artist"] == base["artist"])
        videos = sorted((v for v in videos if v is not base and score(v) > 0), key=lambda v: (-score(v), -v["views"]))
    else:
        kw = q.get("q", "")
        if kw.strip():
            videos = [v for v in videos if matches(kw, v["name"], v["desc"], artist(v)["name"])]
        lists = [p for p in albums_of(5) if not kw.strip() or matches(kw, p["name"], artist(p)["name"])]
        if "video" not in kinds:
            videos = []
        if "playlist" not in kinds:
            lists = []
        limits = {"short": (0, 240), "medium": (240, 1200), "long": (1200, 1 << 30)}.get(q.get("videoDuration"), (0, 1 << 30))
        videos = [v for v in videos if limits[0] <= seconds(v["duration"]) < limits[1]
                  and v["published"] >= q.get("publishedAfter", "")]
        order = q.get("order", "relevance")
        title_hits = lambda v: -sum(w in v["name"].lower() for w in kw.lower().split())
        key = {"date": lambda v: v["published"], "viewCount": lambda v: v["views"],
               "rating": lambda v: v["likes"] / max(v["likes"] + v["dislikes"], 1)}.get(order)
        videos = sorted(videos, key=key, reverse=True) if key else sorted(videos, key=lambda v: (title_hits(v), -v["views"]))
    items = [{"kind": "youtube#searchResult", "id": {"kind": "youtube#video", "videoId": v["id"]}, "snippet": v_snippet(v)}
             for v in videos]
    for p in lists:
        first = tracks(p)[0]
        items.append({"kind": "youtube#searchResult", "id": {"kind": "youtube#playlist", "playlistId": p["id"]},
                      "snippet": {"publishedAt": first["published"], "channelId": p["artist"], "title": p["name"],
                                  "description": "%d videos" % len(tracks(p)), "thumbnails": thumbs(first["id"]),
                                  "channelTitle": artist(p)["name"], "liveBroadcastContent": "none"}})
    return paged("search", items, q, {"regionCode": region or "US"})


def yt_videos(q):
    parts = set(q.get("part", "").split(","))
    items = []
    for vid in q.get("id", "").split(","):
        v = SONGS.get((5, vid))
        if not v:
            continue
        item = {"kind": "youtube#video", "id": v["id"]}
        if "snippet" in parts:
            item["snippet"] = v_snippet(v) | {"categoryId": str(v["cates"][0])}
        if "statistics" in parts:
            item["statistics"] = {k: str(v[f]) for k, f in (("viewCount", "views"), ("likeCount", "likes"),
                                  ("dislikeCount", "dislikes"), ("favoriteCount", "favorites"), ("commentCount", "comments"))}
        if "contentDetails" in parts:
            item["contentDetails"] = {"duration": v["duration"], "dimension": "2d",
                                      "definition": "hd" if "hd720" in v["qualities"] else "sd", "caption": "false"}
            if v.get("blocked"):
                item["contentDetails"]["blocked"] = v["blocked"]
        items.append(item)
    return paged("video", items, {"maxResults": 50})


def yt_playlist_items(q):
    p = ALBUMS.get((5, q.get("playlistId")))
    if not p:
        return yt_error(404, "playlistNotFound",
                        "The playlist identified with the request's playlistId parameter cannot be found.")
    items = [{"kind": "youtube#playlistItem", "id": "%s.%d" % (p["id"], i),
              "snippet": v_snippet(v) | {"playlistId": p["id"], "position": i,
                                         "resourceId": {"kind": "youtube#video", "videoId": v["id"]}},
              "contentDetails": {"videoId": v["id"], "videoPublishedAt": v["published"]}}
             for i, v in enumerate(tracks(p))]
    return paged("playlistItem", items, q)


def youtube_api(req):
    calls = {"/youtube/v3/search": yt_search, "/youtube/v3/videos": yt_videos,
             "/youtube/v3/playlistItems": yt_playlist_items}
    if req.path not in calls:
        return yt_error(404, "notFound", "Not Found", "global")
    return yt_key_error(req.query.get("key")) or calls[req.path](req.query)


def youtube_watch(req):
    v = SONGS.get((5, req.query.get("v", "")))
    if req.path != "/watch" or not v:
        return text("<html><body><p>Video unavailable</p></body></html>", 404, "text/html; charset=UTF-8")
    args = {"video_id": v["id"], "title": v["name"], "author": artist(v)["name"],
            "length_seconds": str(seconds(v["duration"]))}
    if v["qualities"] and req.query.get("gl", "US").upper() not in v.get("blocked", []):
        expire = int(time.time()) + 6 * 3600
        args["url_encoded_fmt_stream_map"] = ",".join(urlencode([
            ("itag", ITAGS[qual]), ("quality", qual), ("type", "video/mp4"),
            ("url", "https://%s/videoplayback?%s" % (STREAM_HOST, urlencode(
                [("id", v["id"]), ("itag", ITAGS[qual]), ("mime", "video/mp4"), ("expire", expire)])))])
            for qual in v["qualities"])
    else:
        args["status"], args["reason"] = "fail", "This video is unavailable."
    config = json.dumps({"args": args}, separators=(",", ":"))
    page_html = ("<!DOCTYPE html><html><head><title>%s - YouTube</title></head><body><div id=\"player\"></div>"
                 "<script>var ytplayer = ytplayer || {};ytplayer.config = %s;ytplayer.load = function(){};</script>"
                 "</body></html>" % (html.escape(v["name"]), config))
    return text(page_html, ctype="text/html; charset=UTF-8")


def youtube_stream(req):
    v, q = SONGS.get((5, req.query.get("id", ""))), req.query
    if req.path != "/videoplayback" or not v or num(q.get("expire"), 0) < time.time() \
            or num(q.get("itag"), 0) not in [ITAGS[x] for x in v["qualities"]]:
        return text("forbidden", 403)
    return audio(40, "video/mp4")


# ----------------------------------------------------------------------------- dispatch
HTTP_HOSTS = {
    "v5.pc.duomi.com": duomi, "www.duomi.com": duomi_play, "lyricv5.duomiyy.com": duomi_lyric,
    "photo.cdn.duomi.com": image, "img.kxting.cn": image,
    "search.kuwo.cn": kuwo_search, "antiserver.kuwo.cn": kuwo_anti, "player.kuwo.cn": kuwo_logo,
    "img4.sycdn.kuwo.cn": image, "other.web.ra01.sycdn.kuwo.cn": kuwo_media,
    "music.163.com": netease, "p1.music.126.net": image, "m5.music.126.net": netease_media,
    "rank.sample-charts.example": charts, "www.sample-charts.example": charts, "api.bing.com": suggest,
    "api.invite-service.example": invite_service, "www.service-host.example": extra_service,
    "ads.example": ad_page,
}
HTTPS_HOSTS = {
    "www.googleapis.com": youtube_api, "m.youtube.com": youtube_watch, "i.ytimg.com": image,
    STREAM_HOST: youtube_stream,
}


class Request:
    def __init__(self, handler, body):
        parts = urlsplit(handler.path)
        self.method = handler.command
        self.host = (handler.headers.get("Host") or "").split(":")[0].lower()
        self.path = parts.path
        self.query = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        self.body = body


class Handler(BaseHTTPRequestHandler):
    server_version = "stand-in/1"

    def answer(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        req = Request(self, body)
        service = (HTTPS_HOSTS if self.server.tls else HTTP_HOSTS).get(req.host)
        try:
            ans = service(req) if service else text("unknown host %s" % req.host, 404)
        except Exception as e:  # an answer the stand-in can't compute is a server error, not a dropped connection
            ans = text("stand-in error: %r" % e, 500)
        self.send_response(ans.status)
        self.send_header("Content-Type", ans.ctype)
        self.send_header("Content-Length", str(len(ans.body)))
        self.end_headers()
        self.wfile.write(ans.body)

    do_GET = do_POST = answer

    def log_message(self, fmt, *args):
        self.server.log.write("%s %s %s\n" % (time.strftime("%H:%M:%S"), self.headers.get("Host") if self.headers else "-",
                                              fmt % args))
        self.server.log.flush()


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 64


# ----------------------------------------------------------------------------- start-up
def run(cmd):
    subprocess.run(cmd, check=True, stdout=subprocess.DEVNULL, stderr=subprocess.PIPE)


def make_files(work):
    store_pw, trust_pw = secrets.token_urlsafe(18), secrets.token_urlsafe(18)
    p12, pem, crt, trust = (os.path.join(work, n) for n in ("server.p12", "server.pem", "server.crt", "truststore.p12"))
    run(["keytool", "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
         "-dname", "CN=stand-in server", "-ext", "SAN=" + ",".join("dns:" + h for h in HTTPS_HOSTS),
         "-keystore", p12, "-storetype", "PKCS12", "-storepass", store_pw, "-keypass", store_pw])
    run(["openssl", "pkcs12", "-in", p12, "-nodes", "-passin", "pass:" + store_pw, "-out", pem])
    run(["keytool", "-exportcert", "-rfc", "-alias", "stand-in", "-keystore", p12, "-storepass", store_pw, "-file", crt])
    run(["keytool", "-importcert", "-noprompt", "-alias", "stand-in", "-file", crt, "-keystore", trust,
         "-storetype", "PKCS12", "-storepass", trust_pw])
    hosts = os.path.join(work, "hosts")
    with open(hosts, "w") as f:
        for name in ["localhost", socket.gethostname()] + list(HTTP_HOSTS) + list(HTTPS_HOSTS):
            f.write("%s %s\n" % (ADDR, name))
    with open(os.path.join(work, "jvm.args"), "w") as f:
        f.write("-Djdk.net.hosts.file=%s -Djavax.net.ssl.trustStore=%s -Djavax.net.ssl.trustStoreType=PKCS12 "
                "-Djavax.net.ssl.trustStorePassword=%s" % (hosts, trust, trust_pw))
    return pem, crt


ADDR = "127.0.0.1"


def bind(wait):
    """Both ports or neither: another run holding one of them is waited for, up to `wait` seconds."""
    deadline, told = time.time() + wait, False
    while True:
        plain_srv = None
        try:
            plain_srv = Server((ADDR, 80), Handler)
            return plain_srv, Server((ADDR, 443), Handler)
        except OSError as e:
            if plain_srv:
                plain_srv.server_close()
            if e.errno != errno.EADDRINUSE or time.time() > deadline:
                raise
            if not told:
                print("stand-in server: ports 80/443 busy, waiting", file=sys.stderr, flush=True)
                told = True
            time.sleep(1 + secrets.randbelow(1000) / 1000)


def self_check(crt):
    c = http.client.HTTPConnection(ADDR, 80, timeout=10)
    c.request("GET", "/rank/kw/itunes/jp/last.json", headers={"Host": "rank.sample-charts.example"})
    assert c.getresponse().status == 200
    ctx = ssl.create_default_context(cafile=crt)
    c = http.client.HTTPSConnection("www.googleapis.com", 443, timeout=10, context=ctx)
    c.sock = ctx.wrap_socket(socket.create_connection((ADDR, 443), 10), server_hostname="www.googleapis.com")
    c.request("GET", "/youtube/v3/videos?part=snippet&id=x&key=" + YT_KEYS["keys"][-1])
    assert c.getresponse().status == 200


def main():
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--dir", required=True, help="where the key, trust store, hosts file and jvm.args go")
    ap.add_argument("--wait", type=int, default=300, help="seconds to wait for ports 80/443")
    ap.add_argument("--addr", default="127.0.0.1", help="loopback address to answer on")
    args = ap.parse_args()
    global ADDR
    ADDR = args.addr
    pem, crt = make_files(args.dir)
    log = open(os.path.join(args.dir, "server.log"), "a", encoding="utf-8")
    plain_srv, tls_srv = bind(args.wait)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(pem)
    tls_srv.socket = ctx.wrap_socket(tls_srv.socket, server_side=True, do_handshake_on_connect=False)
    for srv, tls in ((plain_srv, False), (tls_srv, True)):
        srv.tls, srv.log = tls, log
        threading.Thread(target=srv.serve_forever, daemon=True).start()
    self_check(crt)
    open(os.path.join(args.dir, "ready"), "w").close()
    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *a: stop.set())
    signal.signal(signal.SIGINT, lambda *a: stop.set())
    while not stop.wait(1):
        pass
    for srv in (plain_srv, tls_srv):
        srv.shutdown()
        srv.server_close()


if __name__ == "__main__":
    main()
