"""Stand-in for the SDK's backend on 127.0.0.1:<port>; state from backend.json, kept in memory."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

state = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "backend.json")))
reports = []


def handle(path, body):
    user = state["userConfig"]
    if path == "report":
        reports.append(body)
        print("report %d: %s" % (len(reports), json.dumps(body)), flush=True)
        return 0, {}
    if path in ("sceneConfig", "lotteryConfig", "userConfig"):
        return 0, state[path]
    if path == "withdrawInfo":
        config = state["withdrawConfigs"].get(body["withdrawConfigId"])
        if config is None:
            return 1003, "unknown withdraw config"
        return 0, {"totalWithdrawCount": state["totalWithdrawCount"], "withdrawConfigBo": config,
                   "redpacketInfoBo": {"leftGold": int(user["redPacketBalance"] * state["goldPerYuan"])}}
    if path == "applyWithdraw":
        if not user["withdrawAccount"] or body["withdrawAccount"] != user["withdrawAccount"]:
            return 1002, "\u63d0\u73b0\u8d26\u6237\u4e0d\u7b26"
        if user["redPacketBalance"] < float(body["income"]):
            return 1001, "\u7ea2\u5305\u4f59\u989d\u4e0d\u8db3"
        user["redPacketBalance"] = round(user["redPacketBalance"] - float(body["income"]), 2)
        state["totalWithdrawCount"] += 1
        return 0, {"redPacketBalance": user["redPacketBalance"]}
    return 404, "unknown path " + path


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        code, result = handle(self.path.strip("/"), json.loads(self.rfile.read(int(self.headers["Content-Length"]))))
        reply = json.dumps({"code": code, "data" if code == 0 else "msg": result}).encode()
        self.send_response(200)
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
