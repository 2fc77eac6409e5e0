/*
 * Tests Request_NidsLogin.DoRequest against a LocalServer: uid and auth go as a JSON body to
 * /user/loginqr, and the JSON reply's err and msg become the ResultPacket. DoRequest returns only
 * after the exchange, so server.take finds the request already recorded. Without a server it gives
 * a connection-failure packet.
 */
package com.solsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsadex.app.common.ResultPacket;
import com.solsadex.app.net.Request_NidsLogin;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestNidsLoginTest {
  private ResultPacket login() {
    return new Request_NidsLogin(RuntimeEnvironment.getApplication(), "u1", "a1").DoRequest();
  }

  @Test
  public void postsUidAndAuthAndReadsSuccess() throws Exception {
    try (LocalServer server = new LocalServer("{\"err\":0,\"msg\":\"ok\"}")) {
      ResultPacket packet = login();
      LocalServer.Request request = server.take();
      assertEquals("/user/loginqr", request.path());
      // The body must parse as a JSON object with these keys, not as form fields.
      JSONObject sent = new JSONObject(request.body());
      assertEquals("u1", sent.getString("uid"));
      assertEquals("a1", sent.getString("auth"));
      assertFalse(packet.getIsError());
      assertEquals("ok", packet.getDescription());
    }
  }

  @Test
  public void nonZeroErrIsAnError() throws Exception {
    try (LocalServer server = new LocalServer("{\"err\":3,\"msg\":\"bad auth\"}")) {
      ResultPacket packet = login();
      assertTrue(packet.getIsError());
      // The server's err of 3 is not passed on; any error becomes result code "99", and only msg
      // carries the server's reason.
      assertEquals("99", packet.getResultCode());
      assertEquals("bad auth", packet.getDescription());
    }
  }

  @Test
  public void noServerIsAConnectionFailure() {
    ResultPacket packet = login();
    assertTrue(packet.getIsError());
    // The same code, 99, as a server-side error, so only the description tells a connection
    // failure apart.
    assertEquals("99", packet.getResultCode());
    assertEquals("连接服务器失败，请检查网络是否正常", packet.getDescription());
  }
}
