#!/usr/bin/env python3
"""Stand-in for the notes service that com.norneno.nimbussdk talks to.

A small HTTP server on loopback (Python 3 standard library only) that does the work of the
actions the SDK sends: JSON requests {"action": ..., "_client_software": ..., "features": {...},
"body": {...}} POSTed to "/" with the session in the "EverHelper-Session-ID" header, answered
with {"errorCode": <0 or a negative ErrorCodes value>, "body": {...}}; errors carry their key in
body._errorDesc. Users, sessions, workspaces, notes, folders, tags, attachments, share links,
invites and encryption keys live in memory while it runs (or in a JSON file given by --state).
Premium, billing and trials always answer unpaid / not premium. It is not the product's service:
the address and the action names are this stand-in's own, read from the same settings file as the
urls-lib stand-in (stubs/urls-lib/urls.properties), so the app's JNI getters and this server agree.

Usage: server.py [PORT] [--settings FILE] [--state FILE] [--ready-file FILE]
  PORT          listen port (default: service.port from the settings file; 0 picks a free one)
  --settings    settings file (default: $URLS_LIB_SETTINGS, else ../urls-lib/urls.properties)
  --state       keep users and data in this JSON file (loaded at start, saved after each change;
                uploaded files go to FILE.files/)
  --ready-file  write the bound port to this file once listening (used by start.sh)

Other routes: POST /files:preupload (multipart, part "file1"), GET /files/<uuid> (download with
the session header), GET /share/<token> (shared note page), GET /auth/social?provider=..&
oauth_email_key=.., POST /auth/signin and /auth/signup ({login, password}), GET
/billing/unlock|update (always refused: unpaid), GET /trials/features?feature=.. (exceeded),
GET /challenge/<id>.png (a sign-in captcha's image), POST /stand-in/account (this stand-in's own:
{email, otp, suspended} marks an account for one-time codes and suspends or lifts its organisation;
answers the account's pending challenge answers).
"""

import argparse
import atexit
import calendar
import hashlib
import html
import json
import os
import re
import secrets
import shutil
import signal
import struct
import sys
import tempfile
import threading
import time
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SESSION_HEADER = "EverHelper-Session-ID"

# ErrorCodes (com.norneno.nimbussdk.net.exception.common.ErrorCodes)
OK = 0
NOT_WELL_FORMED = -1
ACTION_PARAM_IS_MISSED = -2
UNRECOGNIZED_ACTION = -3
USER_ALREADY_EXISTS = -4
AUTH_FAILED = -6
USER_NOT_EXISTS = -7
ACCESS_DENIED = -14
EXTERNAL_DATA_MALFORMED = -18
NOT_FOUND = -19
COUNT_ITEMS_QUOTA_EXCEED = -20
ITEM_ALREADY_EXISTS = -21
TEMPFILE_NOT_FOUND = -23
USERNAME_ALREADY_EXISTS = -24
WRONG_CAPTCHA = -1001

# Sign-in challenges: a captcha once this many wrong passwords were given for one e-mail.
CAPTCHA_AFTER = 3
# 3x5 digits of the captcha image, row by row.
DIGIT_FONT = ["111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
              "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"]

# Free plan: nobody here is premium.
FREE_LIMITS = {
    "noteSize": 10 * 1024 * 1024,
    "textSize": 1024 * 1024,
    "attachmentSize": 10 * 1024 * 1024,
    "traffic": 100 * 1024 * 1024,
    "workspaces": 3,
    "encryptionKeysPerWorkspace": 10,
    "membersPerWorkspace": 3,
}

ROLE_PRIVILEGES = {
    "reader": ["canRead", "canComment"],
    "editor": ["canRead", "canComment", "canEdit"],
    "admin": ["canRead", "canComment", "canEdit", "canManageMembers"],
}
OWNER_PRIVILEGES = ["canRead", "canComment", "canEdit", "canManageMembers", "canAccessEncryptedNotes",
                    "canEncryptNotes", "canManageEncryptionKeys"]

# Note fields listed in a structure answer (no text, attachments or todo items).
STRUCTURE_FIELDS = ["global_id", "parent_id", "root_parent_id", "title", "type", "index", "url", "date_added",
                    "date_added_user", "date_updated", "date_updated_user", "shared", "is_completed", "favorite",
                    "editnote", "is_encrypted", "text_short", "tags", "color", "reminder", "role", "location_lat",
                    "location_lng", "text_attachment_global_id", "last_change_by"]
# Stored field name -> name in the per-field update times ("updates") of a structure answer.
UPDATE_FIELD_NAMES = {"attachements": "attachments"}


class ApiError(Exception):
    def __init__(self, code, key=None):
        super().__init__(code, key)
        self.code = code
        self.key = key


# ---------------------------------------------------------------- settings

def load_properties(path):
    raw = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            line = line.strip()
            if not line or line[0] in "#!" or "=" not in line:
                continue
            key, value = line.split("=", 1)
            raw[key.strip()] = value.strip()

    def expand(value, depth=0):
        if depth > 8:
            return value
        return re.sub(r"\$\{([^}]*)\}", lambda m: expand(raw.get(m.group(1), ""), depth + 1), value)

    return {k: expand(v) for k, v in raw.items()}


# ---------------------------------------------------------------- state

class Store:
    """All data of the service; every access holds self.lock."""

    def __init__(self, state_path=None):
        self.lock = threading.RLock()
        self.state_path = state_path
        if state_path:
            self.files_dir = state_path + ".files"
        else:
            self.files_dir = tempfile.mkdtemp(prefix="notes-service-")
            atexit.register(shutil.rmtree, self.files_dir, True)
        os.makedirs(self.files_dir, exist_ok=True)
        self.data = {
            "clock": 0, "next_user_id": 1, "next_seq": 1, "next_invite_id": 1,
            "users": {}, "sessions": {}, "orgs": {}, "workspaces": {}, "deleted_workspaces": {},
            "temp_files": {}, "files": {}, "shares": {}, "note_invites": {}, "password_reminders": [],
        }
        if state_path and os.path.exists(state_path):
            with open(state_path, encoding="utf-8") as f:
                self.data.update(json.load(f))

    def save(self):
        if not self.state_path:
            return
        tmp = self.state_path + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(self.data, f)
        os.replace(tmp, self.state_path)

    def tick(self):
        """Server time in seconds, strictly increasing, so 'changed since T' never misses a change."""
        t = max(int(time.time()), self.data["clock"] + 1)
        self.data["clock"] = t
        return t

    def next_id(self, name):
        value = self.data[name]
        self.data[name] = value + 1
        return value


def hash_password(password, salt=None):
    salt = salt or secrets.token_hex(8)
    digest = hashlib.pbkdf2_hmac("sha256", password.encode("utf-8"), salt.encode("ascii"), 2000).hex()
    return salt + "$" + digest


def check_password(password, stored):
    salt = stored.split("$", 1)[0]
    return secrets.compare_digest(hash_password(password or "", salt), stored)


def strip_html(text):
    text = re.sub(r"<[^>]*>", " ", text or "")
    return re.sub(r"\s+", " ", html.unescape(text)).strip()


def days_to_month_end():
    now = time.gmtime()
    return calendar.monthrange(now.tm_year, now.tm_mon)[1] - now.tm_mday + 1


def public(record):
    return {k: v for k, v in record.items() if not k.startswith("_")}


class Service:
    def __init__(self, store, settings):
        self.store = store
        self.settings = settings
        self.root = settings.get("service.root", "").rstrip("/")
        self.actions = {}
        by_key = {
            "action.user.auth": (self.sign_in, False),
            "action.user.register": (self.register, False),
            "action.user.info": (self.user_info, True),
            "action.user.captcha": (self.captcha, False),
            "action.user.change_password": (self.change_password, True),
            "action.user.remind_password": (self.remind_password, False),
            "action.user.logout": (self.logout, False),
            "action.notes.get": (self.notes_get, True),
            "action.notes.update": (self.notes_update, True),
            "action.notes.search": (self.notes_search, True),
            "action.notes.folders": (self.notes_folders, True),
            "action.notes.tags": (self.notes_tags, True),
            "action.notes.share": (self.notes_share, True),
            "action.notes.unshare": (self.notes_unshare, True),
            "action.notes.account": (self.notes_account, True),
            "action.notes.backups": (self.notes_backups, True),
            "action.notes.view_backup": (self.notes_view_backup, True),
            "action.notes.restore_backup": (self.notes_restore_backup, True),
            "action.notes.invite": (self.notes_invite, True),
            "action.notes.accept_invite": (self.notes_accept_invite, True),
            "action.notes.search_annotations": (self.search_annotations, True),
            "action.notes.get_annotation": (self.get_annotation, True),
            "action.keys.update": (self.keys_update, True),
            "action.keys.get": (self.keys_get, True),
            "action.keys.remove": (self.keys_remove, True),
            "action.keys.set_default": (self.keys_set_default, True),
            "action.keys.get_default": (self.keys_get_default, True),
            "action.files.temp_exists": (self.files_temp_exists, True),
            "extra.action.orgs.list": (self.orgs_list, True),
            "extra.action.workspace.transfer": (self.ws_transfer, True),
        }
        for key, handler in by_key.items():
            name = settings.get(key)
            if name:
                self.actions[name] = handler
        # Action names the SDK's request classes spell out themselves (plain literals in the tree).
        literal = {
            "notes:getWorkspaces": self.ws_list,
            "notes:syncState": self.ws_sync_state,
            "notes:createWorkspace": self.ws_add,
            "notes:updateWorkspace": self.ws_update,
            "notes:deleteWorkspace": self.ws_delete,
            "notes:getWorkspace": self.ws_get,
            "notes:getWorkspaceMembers": self.ws_members,
            "notes:deleteWorkspaceMember": self.ws_member_delete,
            "notes:updateWorkspaceMember": self.ws_member_update,
            "notes:addWorkspaceMember": self.ws_invite_add,
            "notes:getWorkspaceInvites": self.ws_invites,
            "notes:updateWorkspaceInvite": self.ws_invite_update,
            "notes:deleteWorkspaceInvite": self.ws_invite_delete,
            "notes:resendWorkspaceInvite": self.ws_invite_resend,
            "notes:moveToWorkspace": self.ws_move,
            "notes:annotate": self.annotate,
            "notes:getAnnotationExcerpt": self.annotation_excerpt,
            "notes:getAnnotationsExcerpts": self.annotations_excerpts,
        }
        for name, handler in literal.items():
            self.actions.setdefault(name, (handler, True))
        self.actions.setdefault("user:confirmChallenge", (self.confirm_challenge, False))
        # --- The 3.x sync client's actions (com.taldevo.nimbusnote.net: URClientRequestExecutorService
        # and the 3.x sync managers), which spell their names out: the same work as the current ones.
        older = {
            "user:auth": self.sign_in,
            "user:register": self.register,
            "user:info": self.older_user_info,
            "user:logout": self.logout,
            "notes:get": self.notes_get,
            "notes:update": self.notes_update,
            "notes:share": self.notes_share,
            "notes:account": self.notes_account,
        }
        for name, handler in older.items():
            self.actions.setdefault(name, (handler, handler not in (self.sign_in, self.register, self.logout)))

    @property
    def d(self):
        return self.store.data

    # ------------------------------------------------------------ dispatch

    def handle_json(self, request, session_id):
        if not isinstance(request, dict):
            raise ApiError(NOT_WELL_FORMED)
        action = request.get("action")
        if not action:
            raise ApiError(ACTION_PARAM_IS_MISSED)
        entry = self.actions.get(action)
        if entry is None:
            raise ApiError(UNRECOGNIZED_ACTION, action)
        handler, needs_user = entry
        body = request.get("body")
        if not isinstance(body, dict):
            body = {}
        with self.store.lock:
            user = self.user_by_session(session_id)
            if needs_user and user is None:
                raise ApiError(AUTH_FAILED, "session")
            result = handler(request, body, user, session_id)
            self.store.save()
            return result

    def user_by_session(self, session_id):
        email = self.d["sessions"].get(session_id or "")
        return self.d["users"].get(email) if email else None

    # ------------------------------------------------------------ users

    def user_public(self, user):
        return {"id": user["id"], "email": user["email"], "username": user.get("username") or "",
                "firstname": user.get("firstname") or "", "lastname": user.get("lastname") or ""}

    def user_info_body(self, user):
        org = self.d["orgs"][user["org"]]
        return {
            "user_id": user["id"],
            "login": user["email"],
            "register_date": user["register_date"],
            "days_to_quota_reset": days_to_month_end(),
            "usage": {"current": org["traffic"], "max": FREE_LIMITS["traffic"]},
            "limits": dict(FREE_LIMITS),
            "premium": [],  # never premium here
        }

    def new_session(self, user):
        sid = secrets.token_hex(16)
        self.d["sessions"][sid] = user["email"]
        return sid

    def auth_body(self, user):
        sid = self.new_session(user)
        return {"sessionid": sid, "sessionId": sid, "token": sid, "info": self.user_info_body(user)}

    def create_user(self, email, password, username=None, service=None, languages=None, source="email"):
        t = self.store.tick()
        uid = self.store.next_id("next_user_id")
        org_id = "org-" + uuid.uuid4().hex[:12]
        user = {
            "id": uid, "email": email, "password": hash_password(password),
            "username": username or "", "firstname": "", "lastname": "",
            "service": service or "", "languages": languages or [], "source": source,
            "register_date": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(t)),
            "notes_email": "notes-%d-%s@notes.localhost" % (uid, secrets.token_hex(3)),
            "org": org_id,
        }
        self.d["users"][email] = user
        self.d["orgs"][org_id] = {"id": org_id, "type": "private", "owner": email, "traffic": 0}
        user["default_ws"] = self.create_workspace(user, "Personal", True)["globalId"]
        return user

    def register(self, request, body, user, sid):
        email = (body.get("email") or body.get("login") or "").strip().lower()
        password = body.get("password") or ""
        if not email or "@" not in email:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "email")
        if not password:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "password")
        if email in self.d["users"]:
            raise ApiError(USER_ALREADY_EXISTS, "email")
        username = body.get("username")
        if username and any(u.get("username") == username for u in self.d["users"].values()):
            raise ApiError(USERNAME_ALREADY_EXISTS, "username")
        user = self.create_user(email, password, username, body.get("service"), body.get("languages"))
        return self.auth_body(user)

    def find_login(self, body, request):
        login = body.get("login") or body.get("email") or request.get("login") or request.get("email") or ""
        return login.strip().lower()

    def sign_in(self, request, body, user, sid):
        login = self.find_login(body, request)
        password = body.get("password", request.get("password"))
        if not login:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "login")
        found = self.d["users"].get(login)
        if found is None:
            found = next((u for u in self.d["users"].values() if u.get("username") and u["username"] == login), None)
        if found is None:
            raise ApiError(USER_NOT_EXISTS, "login")
        if not check_password(password, found["password"]):
            failures = self.d.setdefault("sign_in_failures", {})
            failures[found["email"]] = failures.get(found["email"], 0) + 1
            raise ApiError(AUTH_FAILED, "password")
        return self.challenge_or_session(found)

    def user_info(self, request, body, user, sid):
        return self.user_info_body(user)

    def older_user_info(self, request, body, user, sid):
        """user:info of the 3.x client: the current user info in the 3.x answer's shape."""
        info = self.user_info_body(user)
        return {"days_to_quota_reset": info["days_to_quota_reset"], "premium": {"active": False},
                "usage": {"notes": info["usage"]}}

    def captcha(self, request, body, user, sid):
        return {"required": False, "formHTML": ""}

    def change_password(self, request, body, user, sid):
        old = request.get("oldpassword", body.get("oldpassword"))
        new = request.get("newpassword", body.get("newpassword"))
        if not check_password(old, user["password"]):
            raise ApiError(AUTH_FAILED, "oldpassword")
        if not new:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "newpassword")
        user["password"] = hash_password(new)
        return {}

    def remind_password(self, request, body, user, sid):
        email = (request.get("email") or body.get("email") or "").strip().lower()
        if not email:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "email")
        if email not in self.d["users"]:
            raise ApiError(USER_NOT_EXISTS, "email")
        # No mail leaves this machine: the reminder is recorded with a reset code.
        self.d["password_reminders"].append({"email": email, "time": self.store.tick(),
                                            "code": secrets.token_hex(8)})
        return {}

    def logout(self, request, body, user, sid):
        self.d["sessions"].pop(sid or "", None)
        return {}

    def social_sign_in(self, provider, token):
        if not token:
            raise ApiError(ACTION_PARAM_IS_MISSED, "oauth_email_key")
        with self.store.lock:
            email = token.strip().lower() if "@" in token else "%s@%s.localhost" % (
                re.sub(r"[^a-z0-9._-]", "", token.lower())[:40] or "user", provider)
            user = self.d["users"].get(email)
            if user is None:
                user = self.create_user(email, secrets.token_hex(16), source=provider)
            sid = self.new_session(user)
            self.store.save()
            return {"sessionId": sid, "sessionid": sid, "token": sid, "email": email}

    def plain_sign_in(self, payload, sign_up):
        login = (payload.get("login") or payload.get("email") or "").strip().lower()
        password = payload.get("password") or ""
        with self.store.lock:
            if sign_up:
                result = self.register({}, {"email": login, "password": password,
                                            "username": payload.get("username"),
                                            "service": payload.get("service"),
                                            "languages": payload.get("languages")}, None, None)
            else:
                result = self.sign_in({}, {"login": login, "password": password}, None, None)
            self.store.save()
            if isinstance(result, ApiResult):
                return result
            return {"sessionId": result["sessionid"], "id": result["info"]["user_id"]}

    # ------------------------------------------------------------ sign-in challenges

    def challenge_or_session(self, user):
        """The session, or a challenge the right password must pass first: a captcha after
        CAPTCHA_AFTER wrong passwords for the e-mail, a one-time code for an account marked "otp"."""
        kind = "captcha" if self.d.get("sign_in_failures", {}).get(user["email"], 0) >= CAPTCHA_AFTER \
            else "otp" if user.get("otp") else None
        if kind is None:
            return self.auth_body(user)
        cid = secrets.token_hex(8)
        digits = 5 if kind == "captcha" else 6
        self.d.setdefault("challenges", {})[cid] = {"kind": kind, "email": user["email"],
                                                    "answer": "".join(secrets.choice("0123456789") for _ in range(digits))}
        # The state names the challenge; a captcha's is the address of its image.
        state = "%s/challenge/%s.png" % (self.root, cid) if kind == "captcha" else cid
        return ApiResult(ACCESS_DENIED, {"_errorDesc": kind, "_errorDetail": state})

    def challenge_of(self, state):
        return self.d.get("challenges", {}).get((state or "").rsplit("/", 1)[-1].split(".")[0])

    def confirm_challenge(self, request, body, user, sid):
        challenge = self.challenge_of(body.get("state"))
        if challenge is None:
            raise ApiError(NOT_FOUND, "state")
        if (body.get("code") or "").strip() != challenge["answer"]:
            raise ApiError(WRONG_CAPTCHA if challenge["kind"] == "captcha" else AUTH_FAILED, "code")
        self.d["challenges"] = {k: c for k, c in self.d["challenges"].items() if c is not challenge}
        self.d.get("sign_in_failures", {}).pop(challenge["email"], None)
        return self.auth_body(self.d["users"][challenge["email"]])

    def challenge_image(self, state):
        """A PNG of the captcha's digits (grey on white), or None."""
        challenge = self.challenge_of(state)
        if challenge is None or challenge["kind"] != "captcha":
            return None
        scale, text = 8, challenge["answer"]
        rows = []
        for y in range(7 * scale):
            line = bytearray(b"\xff" * ((4 * len(text) + 1) * scale))
            fy = y // scale - 1
            for i, ch in enumerate(text):
                for fx in range(3):
                    if 0 <= fy < 5 and DIGIT_FONT[int(ch)][fy * 3 + fx] == "1":
                        start = ((4 * i + 1 + fx) * scale)
                        line[start:start + scale] = b"\x40" * scale
            rows.append(b"\x00" + bytes(line))

        def chunk(kind, data):
            return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
        header = struct.pack(">IIBBBBB", (4 * len(text) + 1) * scale, 7 * scale, 8, 0, 0, 0, 0)
        return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(b"".join(rows))) \
            + chunk(b"IEND", b"")

    def mark_account(self, payload):
        """The stand-in's own route for tests (POST /stand-in/account): marks the account for a
        one-time code ("otp") and suspends or lifts its organisation ("suspended"), then answers its
        pending challenges' answers (what the user reads off the captcha or receives as the code)."""
        with self.store.lock:
            user = self.d["users"].get((payload.get("email") or "").strip().lower())
            if user is None:
                raise ApiError(USER_NOT_EXISTS, "email")
            if "otp" in payload:
                user["otp"] = bool(payload["otp"])
            if "suspended" in payload:
                self.d["orgs"][user["org"]]["suspended"] = bool(payload["suspended"])
            self.store.save()
            return {"challenges": {c["kind"]: c["answer"] for c in self.d.get("challenges", {}).values()
                                   if c["email"] == user["email"]}}

    # ------------------------------------------------------------ workspaces

    def create_workspace(self, owner, title, is_default=False):
        t = self.store.tick()
        ws_id = uuid.uuid4().hex
        ws = {
            "globalId": ws_id, "title": title, "org": owner["org"], "owner": owner["email"],
            "isDefault": is_default, "createdAt": t, "updatedAt": t,
            "members": {},  # the others: the owner is no member of his own workspace
            "invites": {}, "notes": {}, "tags": [], "tags_time": t, "removed": [],
            "keys": {}, "default_key": None, "annotations": {}, "last_update_time": t,
        }
        self.d["workspaces"][ws_id] = ws
        return ws

    def member_of(self, ws, user):
        for member in ws["members"].values():
            if member["email"] == user["email"]:
                return member
        return None

    def role_of(self, ws, user):
        if ws["owner"] == user["email"]:
            return "admin"
        member = self.member_of(ws, user)
        return member["role"] if member else None

    def privileges_of(self, ws, user):
        if ws["owner"] == user["email"]:
            return list(OWNER_PRIVILEGES)
        return list(ROLE_PRIVILEGES.get(self.role_of(ws, user), []))

    def workspace(self, user, ws_id, need=None):
        """The workspace by id ("" or missing: the user's default) if the user is in it."""
        if not ws_id:
            ws_id = user["default_ws"]
        ws = self.d["workspaces"].get(ws_id)
        if ws is None:
            raise ApiError(NOT_FOUND, "workspace")
        if self.role_of(ws, user) is None:
            raise ApiError(ACCESS_DENIED, "workspace")
        if need and need not in self.privileges_of(ws, user):
            raise ApiError(ACCESS_DENIED, need)
        return ws

    def ws_of_body(self, user, body, need=None):
        ws_id = body.get("workspaceId", body.get("workSpaceId", body.get("workspace_id")))
        return self.workspace(user, ws_id, need)

    def user_workspaces(self, user):
        result = [ws for ws in self.d["workspaces"].values() if self.role_of(ws, user)]
        result.sort(key=lambda ws: (ws["globalId"] != user["default_ws"], ws["createdAt"]))
        return result

    def org_workspaces(self, org_id):
        return [ws for ws in self.d["workspaces"].values() if ws["org"] == org_id]

    def org_json(self, org_id):
        org = self.d["orgs"][org_id]
        owner = self.d["users"][org["owner"]]
        owned = self.org_workspaces(org_id)
        return {
            "id": org_id, "type": org["type"], "title": owner["email"], "isSuspended": bool(org.get("suspended")),
            "user": self.user_public(owner),
            "limits": dict(FREE_LIMITS),
            "usage": {"traffic": {"max": FREE_LIMITS["traffic"], "current": org["traffic"],
                                  "daysToReset": days_to_month_end()},
                      "workspaces": {"max": FREE_LIMITS["workspaces"], "current": len(owned)}},
        }

    def ws_json(self, ws, user):
        member = self.member_of(ws, user)
        return {
            "globalId": ws["globalId"],
            "userId": self.d["users"][ws["owner"]]["id"],
            "createdAt": ws["createdAt"], "updatedAt": ws["updatedAt"],
            "title": ws["title"],
            "isDefault": bool(ws["isDefault"] and ws["owner"] == user["email"]),
            "org": dict(self.org_json(ws["org"]), id=self.org_of(ws, user)),
            "access": {"member": {"globalId": member["globalId"] if member else None},
                       "role": self.role_of(ws, user), "privileges": self.privileges_of(ws, user)},
            "countMembers": len(ws["members"]),
        }

    def accept_pending_invites(self, user):
        for ws in self.d["workspaces"].values():
            for invite in ws["invites"].values():
                if invite["email"] == user["email"] and not invite["used"] and not self.member_of(ws, user):
                    t = self.store.tick()
                    invite["used"] = True
                    invite["updatedAt"] = t
                    member_id = uuid.uuid4().hex
                    ws["members"][member_id] = {"globalId": member_id, "email": user["email"],
                                                "role": invite["role"], "addedByUserId": invite["addedByUserId"],
                                                "createdAt": t, "updatedAt": t}
                    ws["updatedAt"] = t

    def ws_list(self, request, body, user, sid):
        self.accept_pending_invites(user)
        return {"workspaces": [self.ws_json(ws, user) for ws in self.user_workspaces(user)]}

    def ws_get(self, request, body, user, sid):
        return {"workspace": self.ws_json(self.workspace(user, body.get("globalId")), user)}

    def ws_add(self, request, body, user, sid):
        title = (body.get("title") or body.get("name") or "").strip()
        if not title:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "title")
        if len(self.org_workspaces(user["org"])) >= FREE_LIMITS["workspaces"]:
            raise ApiError(COUNT_ITEMS_QUOTA_EXCEED, "workspaces")
        ws = self.create_workspace(user, title)
        if body.get("description"):
            ws["description"] = body["description"]
        return {"workspace": self.ws_json(ws, user)}

    def ws_update(self, request, body, user, sid):
        ws = self.workspace(user, body.get("globalId"), "canManageMembers")
        title = (body.get("title") or "").strip()
        if not title:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "title")
        ws["title"] = title
        ws["updatedAt"] = self.store.tick()
        return {"workspace": self.ws_json(ws, user)}

    def ws_delete(self, request, body, user, sid):
        ws = self.workspace(user, body.get("globalId"))
        if ws["owner"] != user["email"] or ws["isDefault"]:
            raise ApiError(ACCESS_DENIED, "workspace")
        for note in ws["notes"].values():
            self.drop_files(note)
        del self.d["workspaces"][ws["globalId"]]
        self.d["deleted_workspaces"][ws["globalId"]] = self.store.tick()
        return {}

    def ws_sync_state(self, request, body, user, sid):
        result = []
        for entry in body.get("workspaces") or []:
            if not isinstance(entry, dict):
                continue
            ws_id = next((entry[k] for k in ("globalId", "workspaceId", "id", "global_id") if entry.get(k)), None)
            since = next((entry[k] for k in ("updatedAt", "lastUpdateTime", "last_update_time", "time")
                          if isinstance(entry.get(k), (int, float))), 0)
            if ws_id is None:
                continue
            ws = self.d["workspaces"].get(ws_id)
            if ws is None or self.role_of(ws, user) is None:
                result.append({"globalId": ws_id, "reason": "deleted"})
            elif max(ws["updatedAt"], ws["last_update_time"]) > since:
                result.append({"globalId": ws_id, "reason": "updated", "updatedAt": ws["updatedAt"]})
        return {"workspaces": result}

    def member_json(self, ws, member):
        user = self.d["users"].get(member["email"])
        return {
            "globalId": member["globalId"], "orgId": ws["org"], "type": "member", "workspaceId": ws["globalId"],
            "addedByUserId": member["addedByUserId"], "createdAt": member["createdAt"],
            "updatedAt": member["updatedAt"], "role": member["role"],
            "user": self.user_public(user) if user else {"email": member["email"]},
        }

    def invite_json(self, ws, invite):
        return {k: invite[k] for k in ("id", "email", "workspaceId", "addedByUserId", "createdAt", "updatedAt",
                                       "role", "used")}

    def ws_members(self, request, body, user, sid):
        ws = self.workspace(user, body.get("globalId"))
        return {"members": [self.member_json(ws, m) for m in ws["members"].values()]}

    def find_member(self, user, member_id):
        for ws in self.d["workspaces"].values():
            if member_id in ws["members"] and self.role_of(ws, user):
                return ws, ws["members"][member_id]
        raise ApiError(NOT_FOUND, "member")

    def ws_member_update(self, request, body, user, sid):
        ws, member = self.find_member(user, body.get("memberId"))
        role = body.get("role")
        if "canManageMembers" not in self.privileges_of(ws, user) or member["email"] == ws["owner"]:
            raise ApiError(ACCESS_DENIED, "member")
        if role not in ROLE_PRIVILEGES:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "role")
        member["role"] = role
        member["updatedAt"] = ws["updatedAt"] = self.store.tick()
        return {"member": self.member_json(ws, member)}

    def ws_member_delete(self, request, body, user, sid):
        ws, member = self.find_member(user, body.get("memberId"))
        leaving = member["email"] == user["email"]
        if member["email"] == ws["owner"] or not (leaving or "canManageMembers" in self.privileges_of(ws, user)):
            raise ApiError(ACCESS_DENIED, "member")
        del ws["members"][member["globalId"]]
        ws["updatedAt"] = self.store.tick()
        return {"member": self.member_json(ws, member)}

    def ws_transfer(self, request, body, user, sid):
        """The owner hands the workspace (and its place in his organisation) to one of its members; the
        former owner stays in it as an admin member."""
        ws = self.workspace(user, body.get("globalId"))
        member = ws["members"].get(body.get("memberId") or "")
        if ws["owner"] != user["email"] or ws["isDefault"]:
            raise ApiError(ACCESS_DENIED, "workspace")
        if member is None:
            raise ApiError(NOT_FOUND, "member")
        new_owner = self.d["users"][member["email"]]
        if len(self.org_workspaces(new_owner["org"])) >= FREE_LIMITS["workspaces"]:
            raise ApiError(COUNT_ITEMS_QUOTA_EXCEED, "workspaces")
        t = self.store.tick()
        del ws["members"][member["globalId"]]
        former = uuid.uuid4().hex
        ws["members"][former] = {"globalId": former, "email": user["email"], "role": "admin",
                                 "addedByUserId": new_owner["id"], "createdAt": t, "updatedAt": t}
        ws["owner"], ws["org"], ws["updatedAt"] = new_owner["email"], new_owner["org"], t
        return {"workspace": self.ws_json(ws, user)}

    def ws_invite_add(self, request, body, user, sid):
        ws = self.workspace(user, body.get("workspaceId"), "canManageMembers")
        email = (body.get("email") or "").strip().lower()
        role = body.get("role")
        if not email or "@" not in email:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "email")
        if role not in ROLE_PRIVILEGES:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "role")
        if email == ws["owner"] or any(m["email"] == email for m in ws["members"].values()) or \
                any(i["email"] == email and not i["used"] for i in ws["invites"].values()):
            raise ApiError(ITEM_ALREADY_EXISTS, "email")
        pending = [i for i in ws["invites"].values() if not i["used"]]
        if len(ws["members"]) + len(pending) >= FREE_LIMITS["membersPerWorkspace"]:
            raise ApiError(COUNT_ITEMS_QUOTA_EXCEED, "members")
        t = self.store.tick()
        invite_id = self.store.next_id("next_invite_id")
        invite = {"id": invite_id, "email": email, "workspaceId": ws["globalId"], "addedByUserId": user["id"],
                  "createdAt": t, "updatedAt": t, "role": role, "used": False, "sent": 1}
        ws["invites"][str(invite_id)] = invite
        ws["updatedAt"] = t
        return {"invite": self.invite_json(ws, invite)}

    def ws_invites(self, request, body, user, sid):
        ws = self.workspace(user, body.get("globalId"))
        invites = [self.invite_json(ws, i) for i in ws["invites"].values()]
        return {"invites": invites, "members": invites}

    def find_invite(self, user, invite_id):
        for ws in self.d["workspaces"].values():
            invite = ws["invites"].get(str(invite_id))
            if invite is not None and self.role_of(ws, user):
                if "canManageMembers" not in self.privileges_of(ws, user):
                    raise ApiError(ACCESS_DENIED, "invite")
                return ws, invite
        raise ApiError(NOT_FOUND, "invite")

    def ws_invite_update(self, request, body, user, sid):
        ws, invite = self.find_invite(user, body.get("id"))
        if body.get("role") not in ROLE_PRIVILEGES:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "role")
        invite["role"] = body["role"]
        invite["updatedAt"] = self.store.tick()
        return {"invite": self.invite_json(ws, invite)}

    def ws_invite_delete(self, request, body, user, sid):
        ws, invite = self.find_invite(user, body.get("id"))
        del ws["invites"][str(invite["id"])]
        ws["updatedAt"] = self.store.tick()
        return {"invite": self.invite_json(ws, invite)}

    def ws_invite_resend(self, request, body, user, sid):
        ws, invite = self.find_invite(user, body.get("id"))
        if invite["used"]:
            raise ApiError(ITEM_ALREADY_EXISTS, "invite")
        invite["sent"] = invite.get("sent", 1) + 1
        invite["updatedAt"] = self.store.tick()
        return {"invite": self.invite_json(ws, invite)}

    def ws_move(self, request, body, user, sid):
        gid = body.get("globalId")
        target = self.workspace(user, body.get("toWorkspaceId"), "canEdit")
        source = next((ws for ws in self.user_workspaces(user) if gid in ws["notes"] and ws is not target), None)
        if source is None:
            raise ApiError(NOT_FOUND, "globalId")
        if "canEdit" not in self.privileges_of(source, user):
            raise ApiError(ACCESS_DENIED, "globalId")
        t = self.store.tick()
        items = [gid] + self.descendants(source, gid)
        new_ids = {old: uuid.uuid4().hex for old in items}
        for old in items:
            note = json.loads(json.dumps(source["notes"][old]))
            note["global_id"] = new_ids[old]
            if old == gid:
                note["parent_id"] = "root"
            else:
                note["parent_id"] = new_ids.get(note.get("parent_id"), note.get("parent_id"))
            for att in note.get("attachements") or []:
                self.copy_file(att, target, t)
            note["_seq"] = self.store.next_id("next_seq")
            self.touch(note, t, list(note.keys()))
            target["notes"][note["global_id"]] = note
        if body.get("remove"):
            self.remove_notes(source, [gid], t)
            source["last_update_time"] = t
        target["last_update_time"] = t
        return {"newGlobalId": {gid: new_ids[gid]}}

    def org_of(self, ws, user):
        """The organisation the workspace is listed in for the user: one shared with them from another
        user's private organisation is listed in the user's own (the app lists the workspaces of the
        current workspace's organisation), still naming its owner."""
        if ws["owner"] != user["email"] and self.d["orgs"][ws["org"]]["type"] == "private":
            return user["org"]
        return ws["org"]

    def orgs_list(self, request, body, user, sid):
        seen = []
        for ws in self.user_workspaces(user):
            if self.org_of(ws, user) not in seen:
                seen.append(self.org_of(ws, user))
        return {"orgs": [self.org_json(org_id) for org_id in seen]}

    # ------------------------------------------------------------ notes

    def usage(self, ws):
        return {"current": self.d["orgs"][ws["org"]]["traffic"], "max": FREE_LIMITS["traffic"]}

    def attachment_json(self, att):
        return public(att)

    def structure_json(self, note):
        result = {k: note[k] for k in STRUCTURE_FIELDS if k in note}
        if not isinstance(result.get("reminder"), dict):
            result.pop("reminder", None)  # the app sends false for "no reminder"; readers expect an object
        atts = note.get("attachements") or []
        result["attachments_count"] = {"in_list": sum(1 for a in atts if a.get("in_list"))}
        todo = note.get("todo") or []
        checked = sum(1 for item in todo if isinstance(item, dict) and item.get("checked"))
        result["todo_count"] = {"checked": checked, "unchecked": len(todo) - checked}
        result["text_version"] = 1  # this stand-in keeps plain (version 1) note bodies only
        return result

    def full_json(self, note):
        result = self.structure_json(note)
        result["text"] = note.get("text", "")
        result["todo"] = note.get("todo") or []
        result["attachements"] = [self.attachment_json(a) for a in note.get("attachements") or []]
        return result

    def updates_json(self, note):
        return {UPDATE_FIELD_NAMES.get(f, f): {"updateTime": t} for f, t in note.get("_times", {}).items()}

    def select_notes(self, ws, body, kind):
        since = body.get("last_update_time") or 0
        limit = body.get("limit") if isinstance(body.get("limit"), dict) else {}
        ids = limit.get("global_id")
        if isinstance(ids, str):
            ids = [ids]
        notes = list(ws["notes"].values())
        if ids is not None:
            notes = [n for n in notes if n["global_id"] in ids]
        elif kind == "folder":
            notes = [n for n in notes if n.get("type") == "folder"]
        elif kind == "note" or limit.get("type") == "note":
            notes = [n for n in notes if n.get("type") != "folder"]
        notes = [n for n in notes if n.get("date_updated", 0) > since]
        descending = str(limit.get("order", "")).lower().endswith("desc")
        notes.sort(key=lambda n: n["_seq"], reverse=descending)
        total = len(notes)
        if "amount" in limit:
            start = max(int(limit.get("start") or 0), 0)
            amount = max(int(limit.get("amount") or 0), 0)
            notes = notes[start:start + amount]
        return total, notes

    def notes_get(self, request, body, user, sid):
        ws = self.ws_of_body(user, body, "canRead")
        limit = body.get("limit") if isinstance(body.get("limit"), dict) else {}
        if body.get("ignoreNotes") and body.get("getRemovedInfo"):
            since = body.get("last_update_time") or 0
            return {"last_update_time": ws["last_update_time"], "usage": self.usage(ws),
                    "removedItems": [r for r in ws["removed"] if r["time"] > since]}
        if body.get("ignoreNotes") and body.get("getUserTags"):
            return self.tags_body(ws)
        if limit.get("type") == "folder":
            return self.folders_body(ws, body)
        if body.get("returnData") == "structure":
            total, notes = self.select_notes(ws, body, "note")
            return {"totalAmount": total, "last_update_time": ws["last_update_time"], "usage": self.usage(ws),
                    "notes": [self.structure_json(n) for n in notes],
                    "updates": {n["global_id"]: self.updates_json(n) for n in notes}}
        total, notes = self.select_notes(ws, body, None)
        return {"totalAmount": total, "last_update_time": ws["last_update_time"], "usage": self.usage(ws),
                "notes": [self.full_json(n) for n in notes]}

    def folders_body(self, ws, body):
        total, notes = self.select_notes(ws, body, "folder")
        return {"totalAmount": total, "last_update_time": ws["last_update_time"], "usage": self.usage(ws),
                "notes": [self.structure_json(n) for n in notes]}

    def tags_body(self, ws):
        return {"last_update_time": ws["tags_time"], "tags": list(ws["tags"]), "usage": self.usage(ws)}

    def notes_folders(self, request, body, user, sid):
        return self.folders_body(self.ws_of_body(user, body, "canRead"), body)

    def notes_tags(self, request, body, user, sid):
        return self.tags_body(self.ws_of_body(user, body, "canRead"))

    def touch(self, note, t, fields):
        times = note.setdefault("_times", {})
        for field in fields:
            if not field.startswith("_") and field not in ("global_id", "date_updated"):
                times[field] = t
            if field == "attachements":
                times["attachmentsInListCount"] = t
        note["date_updated"] = t

    def descendants(self, ws, gid):
        result = []
        for note in ws["notes"].values():
            if note.get("parent_id") == gid and note["global_id"] != gid:
                result.append(note["global_id"])
                result.extend(self.descendants(ws, note["global_id"]))
        return result

    def drop_files(self, note):
        for att in note.get("attachements") or []:
            self.drop_file(att.get("file_uuid"))

    def drop_file(self, file_uuid):
        info = self.d["files"].pop(file_uuid or "", None)
        if info and os.path.exists(info["path"]):
            os.remove(info["path"])

    def copy_file(self, att, ws, t):
        info = self.d["files"].get(att.get("file_uuid") or "")
        if not info:
            return
        new_uuid = uuid.uuid4().hex
        path = os.path.join(self.store.files_dir, new_uuid)
        shutil.copyfile(info["path"], path)
        self.d["files"][new_uuid] = dict(info, path=path, ws=ws["globalId"])
        att["file_uuid"] = new_uuid
        att["location"] = "%s/files/%s" % (self.root, new_uuid)
        att["date_updated"] = t

    def remove_notes(self, ws, gids, t):
        for gid in list(gids):
            if gid not in ws["notes"]:
                continue
            for child in self.descendants(ws, gid):
                self.remove_notes(ws, [child], t)
            note = ws["notes"].pop(gid, None)
            if note is None:
                continue
            self.drop_files(note)
            for token, share in list(self.d["shares"].items()):
                if share["gid"] == gid and share["ws"] == ws["globalId"]:
                    del self.d["shares"][token]
            ws["removed"].append({"type": "folder" if note.get("type") == "folder" else "note",
                                  "time": t, "global_id": gid})

    def check_attachments(self, user, notes):
        missing = []
        for n in notes:
            for att in n.get("attachements") or []:
                if not isinstance(att, dict):
                    continue
                temp = att.get("tempname")
                if temp:
                    info = self.d["temp_files"].get(temp)
                    if info is None or info["owner"] != user["email"]:
                        missing.append(att.get("global_id"))
                    elif info["size"] > FREE_LIMITS["attachmentSize"]:
                        raise ApiError(COUNT_ITEMS_QUOTA_EXCEED, "attachment_too_large")
        return missing

    def store_attachments(self, ws, note, incoming, t, saved):
        current = {a["global_id"]: a for a in note.get("attachements") or []}
        for att in incoming:
            if not isinstance(att, dict) or not att.get("global_id"):
                continue
            gid = att["global_id"]
            target = current.get(gid, {})
            for key, value in att.items():
                if key not in ("tempname", "location", "file_uuid", "size", "date_updated"):
                    target[key] = value
            target["global_id"] = gid
            info = self.d["temp_files"].pop(att.get("tempname") or "", None)
            if info:
                self.drop_file(target.get("file_uuid"))
                file_uuid = uuid.uuid4().hex
                path = os.path.join(self.store.files_dir, file_uuid)
                os.replace(info["path"], path)
                self.d["files"][file_uuid] = {"path": path, "size": info["size"], "ws": ws["globalId"],
                                              "mime": att.get("mime") or info["mime"], "name": info["name"]}
                target["file_uuid"] = file_uuid
                target["size"] = info["size"]
                target["location"] = "%s/files/%s" % (self.root, file_uuid)
                if not target.get("mime"):
                    target["mime"] = info["mime"]
            target["date_updated"] = t
            target.setdefault("date_added", t)
            current[gid] = target
            saved[gid] = {"date_updated": t, "file_uuid": target.get("file_uuid")}
        note["attachements"] = list(current.values())

    def add_tags(self, ws, tags, t):
        changed = False
        for tag in tags or []:
            if isinstance(tag, str) and tag and tag not in ws["tags"]:
                ws["tags"].append(tag)
                changed = True
        if changed:
            ws["tags_time"] = t

    def notes_update(self, request, body, user, sid):
        ws = self.ws_of_body(user, body, "canEdit")
        store = body.get("store") if isinstance(body.get("store"), dict) else {}
        remove = body.get("remove") if isinstance(body.get("remove"), dict) else {}
        incoming = [n for n in store.get("notes") or [] if isinstance(n, dict) and n.get("global_id")]
        missing = self.check_attachments(user, incoming)
        if missing:
            return ApiResult(TEMPFILE_NOT_FOUND, {"_errorDesc": "tempname", "notFoundedAttachments": missing})

        t = self.store.tick()
        date_updated = {}
        saved = {}
        for n in incoming:
            gid = n["global_id"]
            note = ws["notes"].get(gid)
            if note is None:
                note = {"global_id": gid, "_seq": self.store.next_id("next_seq"), "date_added": t,
                        "shared": 0, "url": "", "tags": [], "text": "", "_times": {}}
                ws["notes"][gid] = note
            changed = []
            for key, value in n.items():
                if key in ("global_id", "attachements", "date_added", "date_updated") or key.startswith("_"):
                    continue
                if note.get(key) != value:
                    note[key] = value
                    changed.append(key)
            if n.get("attachements"):
                self.store_attachments(ws, note, n["attachements"], t, saved)
                changed.append("attachements")
            if "text" in n and "text_short" not in n:
                note["text_short"] = strip_html(note.get("text"))[:200]
                changed.append("text_short")
            note["last_change_by"] = user["email"]
            self.add_tags(ws, note.get("tags"), t)
            self.touch(note, t, changed)
            date_updated[gid] = t

        self.add_tags(ws, store.get("tags"), t)

        for pair in body.get("renameTags") or []:
            old, new = pair.get("oldtag"), pair.get("newtag")
            if old in ws["tags"] and new:
                ws["tags"] = list(dict.fromkeys(new if tag == old else tag for tag in ws["tags"]))
                ws["tags_time"] = t
                for note in ws["notes"].values():
                    if old in (note.get("tags") or []):
                        note["tags"] = list(dict.fromkeys(new if tag == old else tag for tag in note["tags"]))
                        self.touch(note, t, ["tags"])
                        date_updated[note["global_id"]] = t

        removed_tags = [tag for tag in remove.get("tags") or [] if tag in ws["tags"]]
        if removed_tags:
            ws["tags"] = [tag for tag in ws["tags"] if tag not in removed_tags]
            ws["tags_time"] = t
            for note in ws["notes"].values():
                if any(tag in removed_tags for tag in note.get("tags") or []):
                    note["tags"] = [tag for tag in note["tags"] if tag not in removed_tags]
                    self.touch(note, t, ["tags"])
                    date_updated[note["global_id"]] = t

        for att_gid in remove.get("attachements") or []:
            for note in ws["notes"].values():
                atts = note.get("attachements") or []
                kept = [a for a in atts if a.get("global_id") != att_gid]
                if len(kept) != len(atts):
                    for a in atts:
                        if a.get("global_id") == att_gid:
                            self.drop_file(a.get("file_uuid"))
                    note["attachements"] = kept
                    self.touch(note, t, ["attachements"])
                    date_updated[note["global_id"]] = t
                    ws["removed"].append({"type": "attachment", "time": t, "global_id": att_gid})

        self.remove_notes(ws, remove.get("notes") or [], t)
        ws["last_update_time"] = t
        return {"last_update_time": t, "date_updated": date_updated, "savedAttachments": saved,
                "usage": self.usage(ws)}

    def notes_search(self, request, body, user, sid):
        query = (body.get("query") or "").strip().lower()
        if not query:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "query")
        if any(k in body for k in ("workspaceId", "workSpaceId", "workspace_id")):
            spaces = [self.ws_of_body(user, body, "canRead")]
        else:
            spaces = self.user_workspaces(user)
        ids, matches, excerpts = [], {}, {}
        for ws in spaces:
            for note in sorted(ws["notes"].values(), key=lambda n: -n.get("date_updated", 0)):
                if note.get("type") == "folder":
                    continue
                text = strip_html(note.get("text"))
                title = note.get("title") or ""
                hits = [a["global_id"] for a in note.get("attachements") or []
                        if query in (a.get("display_name") or "").lower()]
                position = text.lower().find(query)
                if query in title.lower() or position >= 0 or hits:
                    ids.append(note["global_id"])
                    matches[note["global_id"]] = hits
                    start = max(position - 40, 0) if position >= 0 else 0
                    excerpts[note["global_id"]] = text[start:start + 120] or title
        limit = body.get("limit") if isinstance(body.get("limit"), dict) else {}
        start = int(limit.get("start") or 0)
        amount = int(limit.get("amount") or len(ids) or 1)
        page = ids[start:start + amount]
        return {"totalAmount": len(ids), "global_ids": page, "matches": {g: matches[g] for g in page},
                "annotations": [], "excerpts": {g: excerpts[g] for g in page}}

    def find_note(self, user, gid):
        for ws in self.user_workspaces(user):
            if gid in ws["notes"]:
                return ws, ws["notes"][gid]
        raise ApiError(NOT_FOUND, "global_id")

    def notes_share(self, request, body, user, sid):
        ids = body.get("global_id") or []
        if isinstance(ids, str):
            ids = [ids]
        result = {}
        t = self.store.tick()
        for gid in ids:
            ws, note = self.find_note(user, gid)
            if "canEdit" not in self.privileges_of(ws, user):
                raise ApiError(ACCESS_DENIED, "global_id")
            token = next((k for k, s in self.d["shares"].items() if s["gid"] == gid and s["ws"] == ws["globalId"]),
                         None) or secrets.token_urlsafe(12)
            self.d["shares"][token] = {"gid": gid, "ws": ws["globalId"], "password": body.get("password")}
            link = "%s/share/%s" % (self.root, token)
            note["shared"] = 1
            note["url"] = link
            self.touch(note, t, ["shared", "url"])
            ws["last_update_time"] = t
            result[gid] = link
        return result

    def notes_unshare(self, request, body, user, sid):
        ids = body.get("global_id") or []
        if isinstance(ids, str):
            ids = [ids]
        t = self.store.tick()
        for gid in ids:
            ws, note = self.find_note(user, gid)
            if "canEdit" not in self.privileges_of(ws, user):
                raise ApiError(ACCESS_DENIED, "global_id")
            for token, share in list(self.d["shares"].items()):
                if share["gid"] == gid and share["ws"] == ws["globalId"]:
                    del self.d["shares"][token]
            note["shared"] = 0
            note["url"] = ""
            self.touch(note, t, ["shared", "url"])
            ws["last_update_time"] = t
        return {}

    def shared_page(self, token):
        with self.store.lock:
            share = self.d["shares"].get(token)
            ws = self.d["workspaces"].get(share["ws"]) if share else None
            note = ws["notes"].get(share["gid"]) if ws else None
            if note is None:
                return None
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>" \
                   "<body><h1>%s</h1><div>%s</div></body></html>" % (
                       html.escape(note.get("title") or ""), html.escape(note.get("title") or ""),
                       html.escape(strip_html(note.get("text"))))

    def notes_account(self, request, body, user, sid):
        email = (body.get("email") or "").strip().lower()
        if email:
            other = self.d["users"].get(email)
            if other is None:
                raise ApiError(USER_NOT_EXISTS, "email")
            return {"notes_email": other["notes_email"]}
        return {"notes_email": user["notes_email"]}

    def notes_backups(self, request, body, user, sid):
        self.ws_of_body(user, body, "canRead")
        return ApiResult(OK, [])  # this stand-in keeps no backups

    def notes_view_backup(self, request, body, user, sid):
        self.find_note(user, body.get("global_id"))
        return ApiResult(OK, [])

    def notes_restore_backup(self, request, body, user, sid):
        raise ApiError(NOT_FOUND, "backup")

    def notes_invite(self, request, body, user, sid):
        email = (body.get("email") or "").strip().lower()
        items = body.get("items") or []
        if not email or "@" not in email:
            raise ApiError(EXTERNAL_DATA_MALFORMED, "email")
        for gid in items:
            ws, _ = self.find_note(user, gid)
            if "canManageMembers" not in self.privileges_of(ws, user):
                raise ApiError(ACCESS_DENIED, "items")
        invite_id = self.store.next_id("next_invite_id")
        secret = secrets.token_hex(12)
        self.d["note_invites"][str(invite_id)] = {"from": user["email"], "email": email, "items": items,
                                                  "secret_key": secret, "accepted": False}
        return {"invite_id": invite_id, "secret_key": secret}

    def notes_accept_invite(self, request, body, user, sid):
        invite = self.d["note_invites"].get(str(body.get("invite_id")))
        if invite is None or invite["email"] != user["email"]:
            raise ApiError(NOT_FOUND, "invite_id")
        invite["accepted"] = True
        return {}

    # ------------------------------------------------------------ annotations (no recognizer here)

    def find_attachment(self, user, att_gid):
        for ws in self.user_workspaces(user):
            for note in ws["notes"].values():
                for att in note.get("attachements") or []:
                    if att.get("global_id") == att_gid:
                        return ws, note, att
        raise ApiError(NOT_FOUND, "attachmentGlobalId")

    def annotate(self, request, body, user, sid):
        if body.get("attachmentGlobalId"):
            ws, note, att = self.find_attachment(user, body["attachmentGlobalId"])
            annotation = ws["annotations"].get(att["global_id"])
            if annotation is None:
                # This stand-in has no text recognizer: it records that the attachment was
                # annotated and found no text in it.
                annotation = {"type": "text", "text": "", "textDetailed": [], "label": "", "locale": "",
                              "noteGlobalId": note["global_id"], "attachmentGlobalId": att["global_id"]}
                ws["annotations"][att["global_id"]] = annotation
            return {"annotation": annotation}
        temp = self.d["temp_files"].get(body.get("tempFileName") or "")
        if temp is None or temp["owner"] != user["email"]:
            raise ApiError(NOT_FOUND, "tempFileName")
        return {"annotation": {"type": body.get("role") or "text", "text": "", "textDetailed": [], "label": "",
                               "locale": "", "extractions": {"type": body.get("role") or "text", "entities": []}}}

    def get_annotation(self, request, body, user, sid):
        ws, note, att = self.find_attachment(user, body.get("attachmentGlobalId"))
        annotation = ws["annotations"].get(att["global_id"])
        if annotation is None:
            raise ApiError(NOT_FOUND, "annotation")
        return {"annotation": annotation}

    def matching_annotations(self, user, query, att_ids=None):
        query = (query or "").strip().lower()
        for ws in self.user_workspaces(user):
            for att_gid, annotation in ws["annotations"].items():
                if att_ids is not None and att_gid not in att_ids:
                    continue
                text = annotation.get("text") or ""
                if query and query in text.lower():
                    yield annotation, text

    def annotation_excerpt(self, request, body, user, sid):
        for annotation, text in self.matching_annotations(user, body.get("query"), [body.get("attachmentGlobalId")]):
            return {"excerpt": text[:120], "attachment": {"global_id": annotation["attachmentGlobalId"]}}
        raise ApiError(NOT_FOUND, "annotation")

    def annotations_excerpts(self, request, body, user, sid):
        found = {a["attachmentGlobalId"]: text[:120] for a, text in
                 self.matching_annotations(user, body.get("query"), body.get("attachmentGlobalIds") or [])}
        if not found:
            raise ApiError(NOT_FOUND, "annotation")
        return {"excerpts": found}

    def search_annotations(self, request, body, user, sid):
        items = []
        for annotation, text in self.matching_annotations(user, body.get("query")):
            if body.get("noteGlobalId") in (None, annotation["noteGlobalId"]):
                items.append({"annotation": annotation, "words": [body.get("query")]})
        return {"items": items}

    # ------------------------------------------------------------ encryption keys

    def keys_update(self, request, body, user, sid):
        ws = self.ws_of_body(user, body, "canManageEncryptionKeys")
        keys = [k for k in body.get("keys") or [] if isinstance(k, dict) and k.get("uuid")]
        if len(set(ws["keys"]) | {k["uuid"] for k in keys}) > FREE_LIMITS["encryptionKeysPerWorkspace"]:
            raise ApiError(COUNT_ITEMS_QUOTA_EXCEED, "keys")
        for key in keys:
            ws["keys"][key["uuid"]] = key
        ws["updatedAt"] = self.store.tick()
        return {}

    def keys_get(self, request, body, user, sid):
        ws = self.ws_of_body(user, body, "canRead")
        limit = body.get("limit") if isinstance(body.get("limit"), dict) else {}
        keys = list(ws["keys"].values())
        if limit.get("uuid"):
            keys = [k for k in keys if k["uuid"] == limit["uuid"]]
        return {"keys": keys}

    def keys_remove(self, request, body, user, sid):
        uuids = body.get("uuid") or []
        if isinstance(uuids, str):
            uuids = [uuids]
        for ws in self.user_workspaces(user):
            for key_uuid in uuids:
                if key_uuid in ws["keys"]:
                    if "canManageEncryptionKeys" not in self.privileges_of(ws, user):
                        raise ApiError(ACCESS_DENIED, "uuid")
                    del ws["keys"][key_uuid]
                    if ws["default_key"] == key_uuid:
                        ws["default_key"] = None
        return {}

    def keys_set_default(self, request, body, user, sid):
        key_uuid = body.get("defaultEncryptionKey")
        for ws in self.user_workspaces(user):
            if key_uuid in ws["keys"]:
                if "canManageEncryptionKeys" not in self.privileges_of(ws, user):
                    raise ApiError(ACCESS_DENIED, "defaultEncryptionKey")
                ws["default_key"] = key_uuid
                return {}
        raise ApiError(NOT_FOUND, "defaultEncryptionKey")

    def keys_get_default(self, request, body, user, sid):
        ws = self.ws_of_body(user, body, "canRead")
        if ws["default_key"] is None:
            raise ApiError(NOT_FOUND, "defaultEncryptionKey")
        return {"defaultEncryptionKey": ws["default_key"], "key": ws["keys"].get(ws["default_key"])}

    # ------------------------------------------------------------ files

    def files_temp_exists(self, request, body, user, sid):
        name = body.get("tempname") or ""
        info = self.d["temp_files"].get(name)
        return ApiResult(OK, {name: bool(info and info["owner"] == user["email"])})

    def preupload(self, session_id, parts):
        with self.store.lock:
            user = self.user_by_session(session_id)
            if user is None:
                raise ApiError(AUTH_FAILED, "session")
            files = {}
            for name, filename, content_type, data in parts:
                if filename is None:
                    continue
                temp = uuid.uuid4().hex
                path = os.path.join(self.store.files_dir, "tmp-" + temp)
                with open(path, "wb") as f:
                    f.write(data)
                self.d["temp_files"][temp] = {"owner": user["email"], "path": path, "size": len(data),
                                              "mime": content_type or "application/octet-stream",
                                              "name": filename}
                self.d["orgs"][user["org"]]["traffic"] += len(data)
                files[name] = temp
            if not files:
                raise ApiError(ACTION_PARAM_IS_MISSED, "file1")
            self.store.save()
            return {"files": files}

    def download(self, session_id, file_uuid):
        """(path, mime, name) of a stored file the session's user may read; HTTP status otherwise."""
        with self.store.lock:
            user = self.user_by_session(session_id)
            if user is None:
                return 401
            info = self.d["files"].get(file_uuid)
            if info is None:
                return 404
            ws = self.d["workspaces"].get(info["ws"])
            if ws is None or self.role_of(ws, user) is None:
                return 403
            return info["path"], info["mime"], info["name"]


class ApiResult:
    """An answer whose body is not a plain object, or an error answer that carries data."""

    def __init__(self, code, body):
        self.code = code
        self.body = body


def parse_multipart(content_type, data):
    match = re.search(r'boundary="?([^";]+)"?', content_type or "")
    if not match:
        return []
    boundary = b"--" + match.group(1).encode("latin-1")
    parts = []
    for chunk in data.split(boundary)[1:]:
        if chunk.startswith(b"--"):
            break
        chunk = chunk[2:] if chunk.startswith(b"\r\n") else chunk
        head, sep, payload = chunk.partition(b"\r\n\r\n")
        if not sep:
            continue
        if payload.endswith(b"\r\n"):
            payload = payload[:-2]
        headers = {}
        for line in head.decode("utf-8", "replace").split("\r\n"):
            if ":" in line:
                key, value = line.split(":", 1)
                headers[key.strip().lower()] = value.strip()
        disposition = headers.get("content-disposition", "")
        name = re.search(r'\bname="([^"]*)"', disposition)
        filename = re.search(r'\bfilename="([^"]*)"', disposition)
        parts.append((name.group(1) if name else "", filename.group(1) if filename else None,
                      headers.get("content-type"), payload))
    return parts


def make_handler(service):
    class Handler(BaseHTTPRequestHandler):
        protocol_version = "HTTP/1.1"
        server_version = "NotesServiceStandIn/1"

        def log_message(self, fmt, *args):
            sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

        def send(self, status, payload, content_type="application/json; charset=utf-8"):
            data = payload if isinstance(payload, bytes) else payload.encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def send_api(self, code, body):
            self.send(200, json.dumps({"errorCode": code, "body": body}))

        def read_body(self):
            length = int(self.headers.get("Content-Length") or 0)
            return self.rfile.read(length) if length else b""

        def run(self, call):
            try:
                result = call()
            except ApiError as e:
                self.send_api(e.code, {"_errorDesc": e.key} if e.key else {})
                return
            except Exception as e:  # an unexpected fault answers like the service's internal error
                import traceback
                traceback.print_exc()
                self.send_api(-10, {"_errorDesc": type(e).__name__})
                return
            if isinstance(result, ApiResult):
                self.send_api(result.code, result.body)
            else:
                self.send_api(OK, result)

        def do_POST(self):
            url = urlsplit(self.path)
            session_id = self.headers.get(SESSION_HEADER)
            data = self.read_body()
            if url.path.endswith("files:preupload"):
                parts = parse_multipart(self.headers.get("Content-Type"), data)
                self.run(lambda: service.preupload(session_id, parts))
                return
            if url.path == "/stand-in/account":
                payload = self.parse_json(data)
                if payload is not None:
                    self.run(lambda: service.mark_account(payload))
                return
            if url.path in ("/auth/signin", "/auth/signup"):
                payload = self.parse_json(data)
                if payload is not None:
                    self.run(lambda: service.plain_sign_in(payload, url.path.endswith("signup")))
                return
            request = self.parse_json(data)
            if request is not None:
                self.run(lambda: service.handle_json(request, session_id))

        def parse_json(self, data):
            try:
                return json.loads(data.decode("utf-8") or "null")
            except (ValueError, UnicodeDecodeError):
                self.send_api(NOT_WELL_FORMED, {"_errorDesc": "json"})
                return None

        def do_GET(self):
            url = urlsplit(self.path)
            query = {k: v[0] for k, v in parse_qs(url.query).items()}
            if url.path.startswith("/files/"):
                found = service.download(self.headers.get(SESSION_HEADER), url.path[len("/files/"):])
                if isinstance(found, int):
                    self.send(found, b"", "text/plain")
                    return
                path, mime, name = found
                with open(path, "rb") as f:
                    self.send(200, f.read(), mime or "application/octet-stream")
            elif url.path.startswith("/share/"):
                page = service.shared_page(url.path[len("/share/"):])
                if page is None:
                    self.send(404, "not shared", "text/plain")
                else:
                    self.send(200, page, "text/html; charset=utf-8")
            elif url.path.startswith("/challenge/"):
                image = service.challenge_image(url.path)
                if image is None:
                    self.send(404, "not found", "text/plain")
                else:
                    self.send(200, image, "image/png")
            elif url.path == "/auth/social":
                self.run(lambda: service.social_sign_in(query.get("provider", "social"),
                                                        query.get("oauth_email_key")))
            elif url.path.startswith("/billing/"):
                # Billing stand-in: no purchase is ever verified, so the account stays unpaid.
                self.send_api(EXTERNAL_DATA_MALFORMED, {"_errorDesc": "purchase_not_verified"})
            elif url.path.startswith("/trials/"):
                # Trials answer "used up": no paid feature is unlocked here.
                self.send(200, json.dumps({"errorCode": OK, "max": 0, "value": 0, "exceeded": True}))
            elif url.path == "/":
                self.send(200, json.dumps({"service": "notes service stand-in", "ok": True}))
            else:
                self.send(404, "not found", "text/plain")

    return Handler


def main(argv):
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Local stand-in for the notes service.")
    parser.add_argument("port", nargs="?", type=int)
    parser.add_argument("--settings", default=os.environ.get("URLS_LIB_SETTINGS")
                        or os.path.join(here, "..", "urls-lib", "urls.properties"))
    parser.add_argument("--state")
    parser.add_argument("--ready-file")
    args = parser.parse_args(argv)

    settings = load_properties(args.settings)
    host = settings.get("service.host", "127.0.0.1")
    port = args.port if args.port is not None else int(settings.get("service.port", "0"))
    server = ThreadingHTTPServer((host, port), None)
    port = server.server_address[1]
    settings["service.port"] = str(port)
    settings["service.root"] = "http://%s:%d" % (host, port)
    service = Service(Store(args.state), settings)
    server.RequestHandlerClass = make_handler(service)
    server.daemon_threads = True
    print("notes service stand-in listening on http://%s:%d/" % (host, port), flush=True)
    if args.ready_file:
        with open(args.ready_file, "w") as f:
            f.write(str(port))
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main(sys.argv[1:])
