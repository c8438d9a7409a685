package webhost
class WebHost {
  WebHost(ds, int port, String ctx, String up) {}
  WebHost start() { this }
  void join() {}
}
