/*
 * STAND-IN for the maker's release page on its update server, which can't be had here. It serves,
 * on 127.0.0.1 only, a page in the form that elvimex.CheckMadonnaVersion reads: one line
 * "Download <OS>" per system, with the installer's link and the product's name and version.
 * Point the program at it with -Delvimex.releasePage=<the address that it prints>.
 *   java -cp target/classes releasepage.ReleasePage <version> [port]
 */
package releasepage;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import elvimex.cn;

public class ReleasePage {
  /** Starts serving the page for this version; port 0 takes a free port. Returns the page's address. */
  public static String start(String version, int port) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    String product = cn.appDirStr.substring(0, cn.appDirStr.indexOf(".app")) + "-" + version;
    String page = "<html><body>\n<h1>Release " + version + "</h1>\n";
    for (String os : new String[] {"Windows", "Mac", "Linux"})
      page += "<p>" + product + " Download " + os + ": <a href=\"" + base + "installer-" + os + "\">installer</a></p>\n";
    byte[] body = (page + "</body></html>\n").getBytes("UTF-8");
    server.createContext("/", exchange -> {
      exchange.getResponseHeaders().set("Content-Type", "text/html");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(body);
      }
    });
    server.setExecutor(null);
    server.start();
    return base + "elvimex/jmadrelease.html";
  }

  public static void main(String[] args) throws Exception {
    System.out.println(start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0));
  }
}
