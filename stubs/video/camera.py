# Stand-in for the door camera / NVR: an RTSP server (GStreamer) on 127.0.0.1 serving an H.264 test pattern.
# Usage: /usr/bin/python3 camera.py [port=8554] [path=/live]   (a second mount /clip serves recorded clips)
import sys
import gi
gi.require_version("Gst", "1.0")
gi.require_version("GstRtspServer", "1.0")
from gi.repository import Gst, GstRtspServer, GLib

PIPELINE = ("( videotestsrc is-live=true pattern=%s ! video/x-raw,width=320,height=240,framerate=15/1"
            " ! x264enc tune=zerolatency speed-preset=ultrafast bitrate=512 key-int-max=15"
            " ! rtph264pay name=pay0 pt=96 config-interval=1 )")


def main():
    port = sys.argv[1] if len(sys.argv) > 1 else "8554"
    path = sys.argv[2] if len(sys.argv) > 2 else "/live"
    Gst.init(None)
    server = GstRtspServer.RTSPServer()
    server.set_address("127.0.0.1")
    server.set_service(port)
    mounts = server.get_mount_points()
    for mount, pattern in ((path, "smpte"), ("/clip", "ball")):
        factory = GstRtspServer.RTSPMediaFactory()
        factory.set_launch(PIPELINE % pattern)
        factory.set_shared(True)
        mounts.add_factory(mount, factory)
    if server.attach(None) == 0:
        sys.exit("cannot listen on 127.0.0.1:%s" % port)
    print("ready", flush=True)
    GLib.MainLoop().run()


if __name__ == "__main__":
    main()
