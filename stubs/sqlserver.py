#!/usr/bin/env python3
"""Stand-in for the FPCC SQL Server (TDS on :1433) that SqlServerConnector keeps open.

It answers PRELOGIN (version 14.0, encryption not supported) and LOGIN7 (database FPCC,
collation, packet size, LOGINACK for TDS 7.4, DONE), which is all that connecting and reading
the connection's metadata need; it runs no queries.
"""
import socket
import socketserver
import struct


def packet(payload):
    return struct.pack(">BBHHBB", 0x04, 0x01, len(payload) + 8, 0, 1, 0) + payload


def b_varchar(text):
    return bytes([len(text)]) + text.encode("utf-16-le")


def envchange(kind, new, old):
    body = bytes([kind]) + new + old
    return b"\xe3" + struct.pack("<H", len(body)) + body


class Handler(socketserver.BaseRequestHandler):
    def read_message(self):
        data, last = b"", False
        while not last:
            head = self.request.recv(8, socket.MSG_WAITALL)
            if len(head) < 8:
                return None
            kind, status, length = struct.unpack(">BBH", head[:4])
            data += self.request.recv(length - 8, socket.MSG_WAITALL)
            last = status & 0x01
        return kind

    def handle(self):
        while True:
            kind = self.read_message()
            if kind is None:
                return
            if kind == 0x12:  # PRELOGIN: VERSION and ENCRYPTION options, then the terminator
                options = b"\x00" + struct.pack(">HH", 11, 6) + b"\x01" + struct.pack(">HH", 17, 1) + b"\xff"
                self.request.sendall(packet(options + bytes([14, 0, 0, 0, 0, 0]) + b"\x02"))
            elif kind == 0x10:  # LOGIN7
                tokens = envchange(1, b_varchar("FPCC"), b_varchar("master"))
                tokens += envchange(7, bytes([5, 0x09, 0x04, 0xD0, 0x00, 0x34]), b"\x00")
                tokens += envchange(4, b_varchar("4096"), b_varchar("4096"))
                ack = b"\x01" + bytes([0x74, 0x00, 0x00, 0x04]) + b_varchar("Microsoft SQL Server") + bytes([14, 0, 0, 0])
                tokens += b"\xad" + struct.pack("<H", len(ack)) + ack
                tokens += b"\xfd" + struct.pack("<HHQ", 0, 0, 0)
                self.request.sendall(packet(tokens))
            else:
                return


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


if __name__ == "__main__":
    Server(("127.0.0.1", 1433), Handler).serve_forever()
