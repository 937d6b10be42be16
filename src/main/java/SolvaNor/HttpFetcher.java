package SolvaNor;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// 由 RequestQueue 建立，實際執行 HTTP GET。
// 網路層元件：每建立一個 HttpFetcher，就在新的 Thread 內開 HttpConnection，送出 GET <url>，讀回文字 
public final class HttpFetcher extends Thread {
  // === 失敗代碼（回呼給 ServerRequest.onFailure） ===
  public static final byte CODE_OPEN_ERROR  = 0;
  public static final byte CODE_EMPTY       = 1;
  public static final byte CODE_READ_ERROR  = 2;
  public static final byte CODE_CLOSE_ERROR = 3;

  private Thread thread = null;             // 本實例的工作執行緒
  private String url = null;                // 這次要送的「完整 GET 連結」
  private ServerRequest request = null;     // 回呼（收到回應字串或失敗時通知）
  private RequestQueue queue = null;        // 用來通知佇列 dequeue（送完釋放下一筆）
  private InputStream input = null;         // 輸入流
  protected HttpConnection connection = null; // HTTP 連線

  public HttpFetcher(RequestQueue queue, String url, ServerRequest request) {
    this.queue = queue;       // 對應 RequestQueue
    this.url = url;           // 完整網址
    this.request = request;   // 回呼
    // The fetch runs on this separate Thread, not on the HttpFetcher itself. The request goes out
    // as soon as the object is built.
    this.thread = new Thread(this);   // 建執行緒
    this.thread.start();              // 馬上開始
  }

  /**
   * 送出 GET 並讀回內容 → 回呼 ServerRequest.onResponse(...)；失敗則 onFailure(code)
   */
  public final void run() {
    System.gc();
    try {
      // === 開連線 ===
      this.connection = (HttpConnection) Connector.open(this.url);
      this.input = this.connection.openInputStream();
    } catch (Exception e) {
      try {
        if (this.connection != null) this.connection.close();
      } catch (Exception x) {
      }
      this.request.onFailure(CODE_OPEN_ERROR);
      this.queue.dequeue();   // 這筆結束，讓佇列推進
      return;
    }
    try {
      // === 讀取回應全文（簡單用 Reader 逐字拼接） ===
      InputStreamReader reader = new InputStreamReader(input);
      String text = "";
      int c = reader.read();
      while (c != -1) {
        text += (char) c;
        c = reader.read();
      }
      // An empty body is reported as CODE_EMPTY and onResponse is not called.
      if (text.length() == 0) {
        this.request.onFailure(CODE_EMPTY);   // 空的只報一次失敗，不再解析
      } else {
        this.request.onResponse(text);    // 交給 ServerRequest 解析並填回 Table
      }
    } catch (Exception e) {
      this.request.onFailure(CODE_READ_ERROR);
    }
    try {
      // === 關閉資源 ===
      if (this.input != null) this.input.close();
      if (this.connection != null) this.connection.close();
    } catch (Exception e) {
      // This can follow an onResponse or onFailure already made, so one request may produce two
      // callbacks.
      this.request.onFailure(CODE_CLOSE_ERROR);
    }
    System.gc();
    // dequeue must run exactly once on every path, or the queue never moves on to the next
    // request.
    this.queue.dequeue(); // 通知佇列：這筆送完了，可送下一筆
  }
}
