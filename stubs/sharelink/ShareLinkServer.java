/* Stand-in for the share-link backend that SharableLinkConfig.sharableLinkUrl names: a local HTTP
   server on 127.0.0.1 that answers the screens' POST with a link for that device and user. */
package sharelink;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ShareLinkServer {
  private static final String PATH = "/getDeviceSharableLink";
  /** The fields the screens send, in the order a missing one is reported. */
  private static final String[] FIELDS = {"apiKey", "authUid", "authPhoneNumber", "deviceId", "authToken"};

  private HttpServer server;

  /** Starts on an ephemeral port and returns the URL to put in SharableLinkConfig.sharableLinkUrl. */
  public String start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext(PATH, this::answer);
    server.start();
    return base() + PATH;
  }

  public void stop() {
    server.stop(0);
  }

  private String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private void answer(HttpExchange exchange) throws IOException {
    JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String missing = missingField(request);
    JSONObject reply = new JSONObject();
    if (missing == null) {
      reply.put("status", "success");
      reply.put("data", base() + "/s/" + request.getString("deviceId") + "/" + request.getString("authUid"));
    } else {
      reply.put("status", "error");
      reply.put("message", missing + " is missing");
    }
    byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static String missingField(JSONObject request) {
    for (String field : FIELDS) {
      String value = request == null ? null : request.getString(field);
      if (value == null || value.isEmpty()) {
        return field;
      }
    }
    return null;
  }
}
