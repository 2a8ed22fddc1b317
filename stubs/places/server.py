#!/usr/bin/env python3
"""Stand-in for the Places web service that LocationReminderUtils asks (place search).

A small HTTP server on loopback (Python 3 standard library only). It is not Google's service: it
answers the two requests the app sends, from the places held in a small JSON file
(places.json beside this script, or --places FILE):

  GET <base>/autocomplete/json?input=TEXT[&location=LAT,LNG][&key=..]
      -> {"status": "OK", "predictions": [{"description", "id", "place_id",
          "terms": [{"offset": 0, "value": NAME}, ...]}]}  (or "ZERO_RESULTS")
         Places whose name or address contains every word of TEXT (case-insensitive), nearest
         to LOCATION first when one is given.
  GET <base>/details/json?placeid=ID[&key=..]
      -> {"status": "OK", "result": {"place_id", "name", "formatted_address",
          "geometry": {"location": {"lat", "lng"}}}}  (or "NOT_FOUND")

<base> is /maps/api/place; the app's setting R.string.places_api_url names it
(src/main/res/values/strings_reminders.xml).

Usage: server.py [PORT] [--places FILE] [--ready-file FILE]
  PORT          listen port on 127.0.0.1 (default 28766; 0 picks a free one)
  --places      JSON list of {"place_id", "name", "address", "lat", "lng"}
  --ready-file  write the bound port to this file once listening
"""

import argparse
import json
import math
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

BASE = "/maps/api/place"
HERE = os.path.dirname(os.path.abspath(__file__))


def load_places(path):
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def distance(place, lat, lng):
    return math.hypot(place["lat"] - lat, place["lng"] - lng)


def autocomplete(places, query):
    text = query.get("input", [""])[0].strip().lower()
    words = text.split()
    if not words:
        return {"status": "INVALID_REQUEST", "predictions": []}
    found = [p for p in places
             if all(w in (p["name"] + " " + p["address"]).lower() for w in words)]
    location = query.get("location", [None])[0]
    if location:
        try:
            lat, lng = (float(v) for v in location.split(","))
            found.sort(key=lambda p: distance(p, lat, lng))
        except ValueError:
            return {"status": "INVALID_REQUEST", "predictions": []}
    if not found:
        return {"status": "ZERO_RESULTS", "predictions": []}
    predictions = []
    for p in found:
        terms, offset = [], 0
        for part in [p["name"]] + [a.strip() for a in p["address"].split(",")]:
            terms.append({"offset": offset, "value": part})
            offset += len(part) + 2
        predictions.append({"description": p["name"] + ", " + p["address"], "id": p["place_id"],
                            "place_id": p["place_id"], "terms": terms})
    return {"status": "OK", "predictions": predictions}


def details(places, query):
    place_id = query.get("placeid", query.get("place_id", [""]))[0]
    for p in places:
        if p["place_id"] == place_id:
            return {"status": "OK", "result": {
                "place_id": p["place_id"], "name": p["name"], "formatted_address": p["address"],
                "geometry": {"location": {"lat": p["lat"], "lng": p["lng"]}}}}
    return {"status": "NOT_FOUND"}


def make_handler(places):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlsplit(self.path)
            query = parse_qs(url.query)
            if url.path == BASE + "/autocomplete/json":
                body = autocomplete(places, query)
            elif url.path == BASE + "/details/json":
                body = details(places, query)
            else:
                self.send_error(404)
                return
            data = json.dumps(body).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def log_message(self, fmt, *args):
            sys.stderr.write("places stand-in: " + fmt % args + "\n")

    return Handler


def main():
    parser = argparse.ArgumentParser(description="Places web service stand-in")
    parser.add_argument("port", nargs="?", type=int, default=28766)
    parser.add_argument("--places", default=os.path.join(HERE, "places.json"))
    parser.add_argument("--ready-file")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(load_places(args.places)))
    if args.ready_file:
        with open(args.ready_file, "w") as f:
            f.write(str(server.server_address[1]))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
