package SolvaNor;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

// 由 RequestQueue 建立，實際執行 HTTP GET。
// 網路層元件：每建立一個 HttpFetcher，就在新的 Thread 內開 HttpConnection，送出 GET <url>，讀回文字 
public final class HttpFetcher extends Thread {
  // === 失敗代碼（回呼給 ServerRequest.onFailure） ===
  public static final byte CODE_OPEN_ERROR  = 0;
  public static final byte CODE_EMPTY       = 1;
  public static final byte CODE_READ_ERROR  = 2;
  public static final byte CODE_CLOSE_ERROR = 3;

  private Thread bt = null;                 // 本實例的工作執行緒
  private String childUrl = null;           // 這次要送的「完整 GET 連結」
  private ServerRequest scd = null;         // 回呼（收到回應字串或失敗時通知）
  private RequestQueue rrd = null;          // 用來通知佇列 dequeue（送完釋放下一筆）
  private InputStream is1 = null;           // 輸入流
  protected HttpConnection hc = null;       // HTTP 連線

  public HttpFetcher(RequestQueue h, String url, ServerRequest x) {
    this.rrd = h;           // 對應 RequestQueue
    this.childUrl = url;    // 完整網址
    this.scd = x;           // 回呼
    this.bt = new Thread(this);   // 建執行緒
    this.bt.start();              // 馬上開始
  }

  /**
   * 送出 GET 並讀回內容 → 回呼 ServerRequest.onResponse(...)；失敗則 onFailure(code)
   */
  public final void run() {
    System.gc();
    try {
      // === 開連線 ===
      this.hc  = (HttpConnection) Connector.open(this.childUrl);
      this.is1 = ((InputConnection) this.hc).openInputStream();
    } catch (Exception e) {
      try {
        if (this.hc != null) ((Connection) this.hc).close();
      } catch (Exception x) {
      }
      this.scd.onFailure(CODE_OPEN_ERROR);
      this.rrd.dequeue();   // 這筆結束，讓佇列推進
      return;
    }
    try {
      // === 讀取回應全文（簡單用 Reader 逐字拼接） ===
      InputStreamReader is = new InputStreamReader(is1);
      String st = "";
      int b = is.read();
      while (b != -1) {
        st += (char) b;
        b = is.read();
      }
      if (st.length() == 0) {
        this.scd.onFailure(CODE_EMPTY);   // 空的只報一次失敗，不再解析
      } else {
        this.scd.onResponse(st);    // 交給 ServerRequest 解析並填回 Table
      }
    } catch (Exception e) {
      this.scd.onFailure(CODE_READ_ERROR);
    }
    try {
      // === 關閉資源 ===
      if (this.is1 != null) this.is1.close();
      if (this.hc  != null) ((Connection) this.hc).close();
    } catch (Exception e) {
      this.scd.onFailure(CODE_CLOSE_ERROR);
    }
    System.gc();
    this.rrd.dequeue(); // 通知佇列：這筆送完了，可送下一筆
  }
}
